/*
 * Fails the customer service action with the failed reply's JSON text, or an empty message when
 * there is no body.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class CustomerServiceFailListener implements NetRequest.RequestCallback
{
	private CustomerServiceAction owner;
	CustomerServiceFailListener(CustomerServiceAction pOwner)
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
