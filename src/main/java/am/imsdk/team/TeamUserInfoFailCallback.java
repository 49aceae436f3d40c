/*
 * Failure callback for the user info request in a team update. It fails the TeamUpdateTask with
 * the request's error and logs the code and body at error level.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class TeamUserInfoFailCallback implements RequestCallback {

	private TeamUpdateTask	session;

	TeamUserInfoFailCallback(TeamUpdateTask session) {
		this.session = session;
	}

	@Override
	public final void onCommonFailed(RequestError error, long errorCode, JSONObject errorJsonObject) {
		session.failWithError(error);
		DTLog.e("IMCmdUserGetInfo onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + errorJsonObject);
	}
}
