/*
 * Fails its QueryUserExInfoTask through failWithError, so only the error type chooses between an
 * SDK error and a network error.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class ExInfoFailListener implements NetRequest.RequestCallback
{
	private QueryUserExInfoTask owner;
	ExInfoFailListener(QueryUserExInfoTask pOwner)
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
