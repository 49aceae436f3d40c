/*
 * When the quit request gets an answer, moves GroupQuitTask on to its next step;
 * TeamQuitFailHandler handles the failure case.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 退出群请求完成时的处理
 */
final class TeamQuitDoneHandler implements ResponseListener{
	private GroupQuitTask target;

	TeamQuitDoneHandler(GroupQuitTask parent){
		target=parent;
	}

	@Override
	public final void onRecvEnd(JSONObject json) {
		target.nextStep();
	}

}
