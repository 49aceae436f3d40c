package am.imsdk.sync.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * Moves GroupInfoSyncTask on when a request is answered, and fails it when one fails.
 */
final class GroupInfoSyncHandler implements RequestCallback, ResponseListener {
	private final GroupInfoSyncTask target;

	GroupInfoSyncHandler(GroupInfoSyncTask parent) {
		target = parent;
	}

	@Override
	public final void onRecvEnd(JSONObject json) {
		// Any answer advances the task, whatever its body holds; one handler class serves both
		// steps.
		target.nextStep();
	}

	@Override
	public final void onCommonFailed(RequestError error, long code, JSONObject json) {
		// Only the error kind is passed on; code and body are dropped.
		target.failWithError(error);
	}
}
