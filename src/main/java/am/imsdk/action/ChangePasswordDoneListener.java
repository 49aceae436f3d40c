package am.imsdk.action;

import am.base.net.client.request.Request;

import org.json.JSONObject;

/**
 * Completes the password-change task on any server response; the body is not read.
 */
final class ChangePasswordDoneListener implements Request.ResponseListener {
	private ChangePasswordTask task;

	ChangePasswordDoneListener(ChangePasswordTask owner) {
		this.task = owner;
	}

	@Override
	public final void onRecvEnd(JSONObject receivedJSONObject) {
		task.complete();
	}
}
