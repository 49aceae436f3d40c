/*
 * Advances its action one step once a customer service info reply arrives, unless the action has
 * already ended.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class CustomerServiceInfoDoneListener implements NetRequest.ResponseListener
{
	private BaseAction owner;
	CustomerServiceInfoDoneListener(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onRecvEnd(JSONObject body)
	{
		if (!owner.isOver())
		{
			owner.nextStep();
		}
	}
}
