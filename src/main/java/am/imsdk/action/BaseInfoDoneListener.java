/*
 * Advances its action one step when the baseinfo reply arrives, unless the action has already
 * ended.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class BaseInfoDoneListener implements NetRequest.ResponseListener
{
	private BaseAction owner;
	BaseInfoDoneListener(BaseAction pOwner)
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
