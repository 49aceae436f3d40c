/*
 * Fails the sync action when the app info request fails, with the reply body as the error text or
 * an empty string.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class CustomerServiceVersionFailListener implements NetRequest.RequestCallback
{
	private CustomerServiceSyncAction owner;
	CustomerServiceVersionFailListener(CustomerServiceSyncAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onCommonFailed(NetRequest.RequestError error,
			long errorCode, JSONObject data)
	{
		owner.failWith(data != null ? data.toString() : "");
	}
}
