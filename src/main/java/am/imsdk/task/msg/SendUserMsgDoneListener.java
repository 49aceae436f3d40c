package am.imsdk.task.msg;

import am.base.lib.net.cmd.NetRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer gives the sent message its id and send time.
 */
final class SendUserMsgDoneListener implements NetRequest.ResponseListener {
	private final SendUserMsgTask task;

	SendUserMsgDoneListener(SendUserMsgTask task) {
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
		task.userMsg.mMsgID = body.getLong("msgid");
		task.userMsg.mServerSendTime = body.getLong("sendtime");
		task.complete();
	}
}
