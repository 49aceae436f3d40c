/*
 * Completes the customer service action on a successful info reply, without reading the body.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class CustomerServiceDoneListener implements NetRequest.ResponseListener
{
	private CustomerServiceAction owner;
	CustomerServiceDoneListener(CustomerServiceAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onRecvEnd(JSONObject body)
	{
		owner.complete();
	}
}
