/*
 * When the quit notice gets an answer, moves GroupQuitTask on to its next step; QuitMsgFailHandler
 * handles the failure case.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 退出群通知发送完成时的处理
 */
final class QuitMsgDoneHandler implements ResponseListener{
	private GroupQuitTask target;

	QuitMsgDoneHandler(GroupQuitTask parent){
		target=parent;
	}

	@Override
	public final void onRecvEnd(JSONObject json) {
		target.nextStep();
	}

}
