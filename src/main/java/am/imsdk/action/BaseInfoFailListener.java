/*
 * Fails its action from a failed baseinfo request through failWithError; the error code and body
 * are not used.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class BaseInfoFailListener implements NetRequest.RequestCallback
{
	private BaseAction owner;
	BaseInfoFailListener(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onCommonFailed(NetRequest.RequestError error, long errorCode,
			JSONObject data)
	{
		owner.failWithError(error);
	}
}
