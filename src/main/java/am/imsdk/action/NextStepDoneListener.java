/*
 * Advances its action one step on any successful reply; setStep itself ignores the call once the
 * action is over.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class NextStepDoneListener implements NetRequest.ResponseListener
{
	
	private BaseAction owner;
	NextStepDoneListener(BaseAction pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onRecvEnd(JSONObject body)
	{
		owner.nextStep();
	}
}
