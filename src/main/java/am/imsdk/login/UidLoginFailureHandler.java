/*
 * Handles a failed UID login for the manager that sent it. Receive errors become failure messages,
 * and any other error just reconnects the socket.
 */
package am.imsdk.login;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.command.CmdFactory;

import org.json.JSONObject;

final class UidLoginFailureHandler implements RequestCallback
{
	private LoginManager manager;
	
	UidLoginFailureHandler(LoginManager manager)
	{
		this.manager = manager;
	}
	
    @Override
    public final void onCommonFailed(RequestError requestError, long errorCode, JSONObject data)
    {
		// Stale or finished attempts are ignored.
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
        	// Code 100 becomes "Wrong Password" and 108 becomes "CustomUserID don't Exist"; other
        	// codes carry the reply JSON or the code itself.
        	if(100 == errorCode)
        	{
        		manager.failWith("Wrong Password");
        	}	
        	else if(108 == errorCode)
            {
            	manager.failWith("CustomUserID don't Exist");
            }
        	else
            {
                manager.failWith(data != null ? data.toString() : "Error code:" + errorCode);
            }
        }
        else
        {
        	CmdFactory.getInstance().connect();
        }
	}
}
