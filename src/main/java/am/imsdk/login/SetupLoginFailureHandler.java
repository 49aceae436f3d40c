/*
 * Handles a failed setup-ID login from Reconnect or AutoLogin. Receive errors become messages for
 * onFailed, and other errors reconnect the socket.
 */
package am.imsdk.login;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.command.CmdFactory;

import org.json.JSONObject;

final class SetupLoginFailureHandler implements RequestCallback
{
	private LoginManager manager;

	SetupLoginFailureHandler(LoginManager manager)
	{
		this.manager = manager;
	}
	
    @Override
    public final void onCommonFailed(RequestError requestError, long errorCode, JSONObject data)
    {
		// A handler left over from a replaced or finished attempt does nothing.
		LoginManager manager = LoginManager.getInstance();
		if(manager != this.manager)
		{
			return;
		}
		
		if(this.manager.isOver())
		{
			return;
		}

        if(requestError == RequestError.RecvError)
        {
        	// Both "Wrong Password" (100) and "Login Conflict" (14) make onFailed end a Reconnect
        	// or AutoLogin session instead of reconnecting.
        	if(100 == errorCode)
        	{
        		manager.failWith("Wrong Password");
        	}	
        	else if(14 == errorCode)
            {
        		manager.failWith("Login Conflict");
            }
        	else if(108 == errorCode)
            {
            	manager.failWith("CustomUserID don't Exist");
            }
        	else
            {
                // Unknown codes carry the reply JSON, or the code when no data came back.
                manager.failWith(data != null ? data.toString() : "Error code:" + errorCode);
            }
        }
        else
        {
        	CmdFactory.getInstance().connect();
        }
	}
}
