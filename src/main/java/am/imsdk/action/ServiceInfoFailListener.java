/*
 * Fails its action through failWithError when a service number info request fails, then logs the
 * error code and body.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class ServiceInfoFailListener implements NetRequest.RequestCallback
{
	private BaseAction owner;
	ServiceInfoFailListener(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onCommonFailed(NetRequest.RequestError error, long errorCode, JSONObject data)
	{
		owner.failWithError(error);
		DTLog.w("==IMCmdGetServiceInfo errorCode:" + errorCode
                + " errorJsonObject:" + data);
	}
	
}
