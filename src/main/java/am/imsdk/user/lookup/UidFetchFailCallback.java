/*
 * Failure callback for the uid lookup request. It logs the reply, then fails the UserIdFetchTask
 * with a fixed message for error code 102 and with a server failure for any other code.
 */
package am.imsdk.user.lookup;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class UidFetchFailCallback implements RequestCallback {

	private UserIdFetchTask	task;

	UidFetchFailCallback(UserIdFetchTask task) {
		this.task = task;
	}

	@Override
	public final void onCommonFailed(RequestError error, long errorCode,
                                     JSONObject errorJsonObject) {
		DTLog.w("IMCmdUserGetUID onCommonFailed errorCode=" + errorCode
                + " errorJsonObject=" + errorJsonObject);
		if (errorCode == 102) {
			task.failWith("cid don't Exist");
		}else {
			task.failServer();
		}

	}

}
