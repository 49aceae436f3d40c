/*
 * Marks its ChangePasswordTask complete as soon as the change-password request returns a response,
 * without reading the response body.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;

import org.json.JSONObject;

final class ChangePasswordDoneListener implements NetRequest.ResponseListener {
	private ChangePasswordTask task;

	ChangePasswordDoneListener(ChangePasswordTask owner) {
		this.task = owner;
	}

	@Override
	public final void onRecvEnd(JSONObject receivedJSONObject) {
		task.complete();
	}
}
