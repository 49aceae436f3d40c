/*
 * Advances its action one step on a successful reply, first checking that the action has not
 * ended.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class NextStepListener implements NetRequest.ResponseListener
{
	private BaseAction owner;
	NextStepListener(BaseAction pOwner)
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
