/*
 * Fails the sync action when a batch of customer service info fails, using the reply body as the
 * error text, or an empty string without one.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class CustomerServiceBatchFailListener implements NetRequest.RequestCallback
{
	private CustomerServiceSyncAction owner;
	CustomerServiceBatchFailListener(CustomerServiceSyncAction pOwner)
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
