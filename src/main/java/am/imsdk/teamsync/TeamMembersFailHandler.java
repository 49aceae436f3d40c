/*
 * Logs the error code and JSON of a failed member-list request, then fails TeamInfoLoadTask with
 * the error kind.
 */
package am.imsdk.teamsync;

import am.imsdk.t.DTLog;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 获取群成员错误时的处理
 * 
 *
 */
final class TeamMembersFailHandler implements RequestCallback{
	private TeamInfoLoadTask target;
	
	TeamMembersFailHandler(TeamInfoLoadTask parent){
		target=parent;
	}
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		DTLog.w("IMCmdTeamGetMembers,errorCode="+code+" errorJsonObject="+json);
		target.failWithError(error);
	}

}
