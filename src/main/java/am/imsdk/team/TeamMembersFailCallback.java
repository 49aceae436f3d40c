/*
 * Failure callback for the team member list request. It hands the error to the TeamUpdateTask and
 * logs the error code and body as a warning.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class TeamMembersFailCallback implements RequestCallback {

	private TeamUpdateTask	session;

	TeamMembersFailCallback(TeamUpdateTask session) {
		this.session = session;
	}

	@Override
	public final void onCommonFailed(RequestError error, long errorCode, JSONObject errorJsonObject) {
		session.failWithError(error);
		DTLog.w("IMCmdTeamGetMembers onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
	}

}
