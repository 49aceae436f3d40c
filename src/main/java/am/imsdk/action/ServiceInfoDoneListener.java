/*
 * Advances its action one step when a service number info reply arrives; setStep ignores this once
 * the action is over.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class ServiceInfoDoneListener implements NetRequest.ResponseListener
{
	private BaseAction owner;
	ServiceInfoDoneListener(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onRecvEnd(JSONObject body)
	{
		owner.nextStep();
	}
}
