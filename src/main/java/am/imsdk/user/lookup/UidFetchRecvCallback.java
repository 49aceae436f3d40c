/*
 * Success callback for the uid lookup. It ignores obj, copies the uids collected on the
 * UidBatchRequest it was built with into the task, and advances the task.
 */
package am.imsdk.user.lookup;

import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.command.user.UidBatchRequest;

import org.json.JSONObject;

final class UidFetchRecvCallback implements ResponseListener {

	private UserIdFetchTask	task;
    private final UidBatchRequest request;

	UidFetchRecvCallback(UserIdFetchTask task, UidBatchRequest r) {
		this.task = task;
        request = r;
	}

	@Override
	public final void onRecvEnd(JSONObject obj) {
		task.uids = this.request.uids;
		task.nextStep();
	}

}
