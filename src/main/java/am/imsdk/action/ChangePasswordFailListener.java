package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Maps a failed password-change command onto the task's failure.
 */
final class ChangePasswordFailListener implements NetRequest.RequestCallback {
	private ChangePasswordTask task;

	ChangePasswordFailListener(ChangePasswordTask task) {
		this.task = task;
	}

	@Override
	public final void onCommonFailed(NetRequest.RequestError errorType, long errorCode, JSONObject jsonObj) {
		// Code 100 is reported as a wrong old password; every other failure is treated as an
		// internal error.
		if (errorCode == 100) {
			task.failWith("old password incorrect");
		} else {
			DTLog.w("doneWithIMSDKError!");
			task.failInternal();
		}

	}
}
