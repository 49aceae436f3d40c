/*
 * Hands a successful UID login reply to its manager through loginResult and then complete(),
 * unless a newer attempt has replaced it or it has already finished.
 */
package am.imsdk.login;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class UidLoginResponseHandler implements ResponseListener
{
	private LoginManager manager;
	
	UidLoginResponseHandler(LoginManager manager)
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
