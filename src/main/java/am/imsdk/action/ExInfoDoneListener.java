/*
 * Completes its QueryUserExInfoTask on any successful reply, ignoring the body.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class ExInfoDoneListener implements NetRequest.ResponseListener
{
	private QueryUserExInfoTask owner;
	ExInfoDoneListener(QueryUserExInfoTask pOwner)
	{
		owner = pOwner;
	}
	@Override
	public final void onRecvEnd(JSONObject body)
	{
		owner.complete();
	}
}
