/*
 * Handles a failed one-key request for the manager that sent it. Receive errors become the
 * messages onFailed acts on, and any other error reconnects the socket without ending the attempt.
 */
package am.imsdk.login;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.command.CmdFactory;

import org.json.JSONObject;

final class OneKeyLoginFailureHandler implements RequestCallback
{
	private LoginManager manager;

	OneKeyLoginFailureHandler(LoginManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public final void onCommonFailed(RequestError requestError, long errorCode, JSONObject data)
	{
		// Ignores the callback if a newer attempt has replaced this manager or it has already
		// finished.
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
        	// Code 100 becomes "Wrong Password" and 9 becomes "CustomUserID Already Exist".
        	if(100 == errorCode)
        	{
        		manager.failWith("Wrong Password");
        	}	
        	else if(9 == errorCode)
        	{
        		manager.failWith("CustomUserID Already Exist");
            }
        	else
            {
                // Any other code passes on the reply JSON, or the code itself when no data came
                // back.
                manager.failWith(data != null ? data.toString() : "Error code:" + errorCode);
            }
        }
        else
        {
        	CmdFactory.getInstance().connect();
        }
	}
}
