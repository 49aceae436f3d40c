package am.imsdk.task.msg;

import org.json.JSONObject;

import am.base.lib.net.cmd.NetRequest;

/**
 * A refused or lost team send fails the task with the server's code.
 */
final class SendTeamMsgFailListener implements NetRequest.RequestCallback {
	private final SendTeamMsgTask task;

	SendTeamMsgFailListener(SendTeamMsgTask task) {
		this.task = task;
	}

	@Override
	public final void onCommonFailed(NetRequest.RequestError error, long errorCode, JSONObject errorJson) {
		// Unlike the group and nearby handlers, this passes the server's code and body on with the
		// error.
		task.failWithErrorCode(error, errorCode, errorJson);
	}
}
