package am.imsdk.teamsync;

import am.net.core.cmd.base.callback.RequestCallback;
import am.net.core.cmd.base.callback.RequestError;

import org.json.JSONObject;

/**
 * Team删除错误
 * 
 *
 */
final class TeamDeleteFailHandler implements RequestCallback{
	private GroupDeleteTask target;
	
	TeamDeleteFailHandler(GroupDeleteTask parent){
		target=parent;
	}
	/**
	 * A failed delete request fails the task with the error kind only.
	 */
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
