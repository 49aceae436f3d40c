/*
 * Success callback for one user info batch. It decrements the task's pendingCount and completes
 * the task once the count reaches zero or below.
 */
package am.imsdk.user.lookup;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class UserInfoFetchRecvCallback implements ResponseListener {

	private UserIdFetchTask	task;

	UserInfoFetchRecvCallback(UserIdFetchTask task) {
		this.task = task;
	}

	@Override
	public final void onRecvEnd(JSONObject obj) {
		task.pendingCount--;
		if (task.pendingCount <= 0) {
			task.complete();
		}
	}

}
