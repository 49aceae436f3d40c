package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Fails the owner first, then logs the server code and JSON for diagnosis.
 */
final class ServiceInfoFailListener implements NetRequest.RequestCallback
{
	private BaseAction owner;
	ServiceInfoFailListener(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onCommonFailed(NetRequest.RequestError arg0, long arg1, JSONObject arg2)
	{
		owner.failWithError(arg0);
		DTLog.w("==IMCmdGetServiceInfo errorCode:" + arg1
                + " errorJsonObject:" + arg2);
	}
	
}
