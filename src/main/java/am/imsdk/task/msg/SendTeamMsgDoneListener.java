package am.imsdk.task.msg;

import org.json.JSONException;
import org.json.JSONObject;

import am.base.lib.net.cmd.NetRequest;

/**
 * The server's answer gives the sent team message its id and send time.
 */
final class SendTeamMsgDoneListener implements NetRequest.ResponseListener {
	private final SendTeamMsgTask task;

	SendTeamMsgDoneListener(SendTeamMsgTask task) {
		this.task = task;
	}

	@Override
	public final void onRecvEnd(JSONObject body) throws JSONException {
		// A task that is already over ignores a late answer, so its message is not changed
		// afterwards.
		if (task.isOver()) {
			return;
		}
		// getLong throws JSONException when "msgid" or "sendtime" is missing, before complete is
		// reached.
		task.teamMsg.mMsgID = body.getLong("msgid");
		task.teamMsg.mServerSendTime = body.getLong("sendtime");
		task.complete();
	}
}
