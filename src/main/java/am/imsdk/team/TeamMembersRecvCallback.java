/*
 * Response handler for the team member list. It rebuilds the session's uids from the "members"
 * array and marks the member list as loaded. It moves the task on only when team info has already
 * been loaded.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamMembersRecvCallback implements ResponseListener {

	private TeamUpdateTask	session;

	TeamMembersRecvCallback(TeamUpdateTask session) {
		this.session = session;
	}

	@Override
	public final void onRecvEnd(JSONObject obj) throws JSONException {
		// Clearing first means a repeated reply replaces the list rather than adding to it.
		session.uids.clear();
		JSONArray userObjs = obj.getJSONArray("members");
		for (int i = 0; i < userObjs.length(); ++i) {
			long uid = userObjs.getLong(i);
			// A zero uid is a bad server reply and fails the task.
			if (uid == 0) {
				DTLog.e("uid == 0");
				session.failServer();
				return;
			}
			session.uids.add(Long.valueOf(uid));
		}
		// The task advances only once both the member list and team info are loaded.
		session.setMemberListLoaded(true);

		if (session.teamInfoLoaded) {
			session.nextStep();
		}
	}

}
