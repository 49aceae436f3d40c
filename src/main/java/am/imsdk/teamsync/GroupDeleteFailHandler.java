package am.imsdk.teamsync;

import am.net.core.cmd.base.callback.RequestCallback;
import am.net.core.cmd.base.callback.RequestError;

import org.json.JSONObject;

/**
 * 群解散失败时的处理
 * 
 *
 */
final class GroupDeleteFailHandler implements RequestCallback{
	private GroupDeleteTask target;
	
	GroupDeleteFailHandler(GroupDeleteTask parent){
		target=parent;
	}
	/**
	 * A failed notice push fails the task, so the team is never deleted.
	 */
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
