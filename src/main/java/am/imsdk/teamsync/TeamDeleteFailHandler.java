/*
 * Fails GroupDeleteTask with the error kind when the team-delete command fails; the code and JSON
 * are dropped.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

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
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
