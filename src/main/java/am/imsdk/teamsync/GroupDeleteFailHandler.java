/*
 * Fails GroupDeleteTask with the request's error kind when the group-deleted broadcast fails; the
 * numeric code and JSON are dropped.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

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
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
