package am.imsdk.task.msg;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

/**
 * A refused or lost send fails the task with the server's code.
 */
final class SendUserMsgFailListener implements NetRequest.RequestCallback {
	private final SendUserMsgTask task;

	SendUserMsgFailListener(SendUserMsgTask task) {
		this.task = task;
	}

	@Override
	public final void onCommonFailed(NetRequest.RequestError error, long errorCode, JSONObject errorJson) {
		// Passes the server's code and body on with the error kind, so the task sees why the send
		// was refused.
		task.failWithErrorCode(error, errorCode, errorJson);
	}
}
