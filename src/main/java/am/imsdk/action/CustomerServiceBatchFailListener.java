package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

/**
 * Any batch failure fails the whole sync, using the server's JSON text or an empty string.
 */
final class CustomerServiceBatchFailListener implements NetRequest.RequestCallback
{
	private CustomerServiceSyncAction owner;
	CustomerServiceBatchFailListener(CustomerServiceSyncAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onCommonFailed(NetRequest.RequestError arg0,
			long arg1, JSONObject arg2)
	{
		owner.failWith(arg2 != null ? arg2.toString() : "");
	}
}
