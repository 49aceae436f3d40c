/*
 * Passes a successful one-key reply to the manager that sent the request, through loginResult and
 * complete(), unless that attempt is stale or finished.
 */
package am.imsdk.login;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class OneKeyLoginResponseHandler implements ResponseListener
{
	private LoginManager manager;
	
	OneKeyLoginResponseHandler(LoginManager manager)
	{
		this.manager = manager;
	}
	
    @Override
    public final void onRecvEnd(JSONObject resultData)
    {
		LoginManager manager = LoginManager.getInstance();
		if(manager != this.manager)
		{
			return;
		}
		
		if(this.manager.isOver())
		{
			return;
		}
		
		this.manager.loginResult = resultData;
		this.manager.complete();
	}
}
