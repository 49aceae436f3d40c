/*
 * Failure callback for one user info batch. Any single failing batch fails the whole task with
 * that error, and pendingCount is left as it was.
 */
package am.imsdk.user.lookup;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

final class UserInfoFetchFailCallback implements RequestCallback {

	private UserIdFetchTask	task;

	UserInfoFetchFailCallback(UserIdFetchTask task) {
		this.task = task;
	}

	@Override
	public final void onCommonFailed(RequestError error, long errorCode, JSONObject errorJsonObject) {
		task.failWithError(error);
	}
}
