/*
 * Counts down the session's pendingBatches as each user info reply arrives. It completes the task
 * when the count reaches zero or below.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class TeamUserInfoRecvCallback implements ResponseListener {

	private TeamUpdateTask	session;

	TeamUserInfoRecvCallback(TeamUpdateTask session) {
		this.session = session;
	}

	@Override
	public final void onRecvEnd(JSONObject obj) {
		session.pendingBatches--;
		if (session.pendingBatches <= 0) {
			session.complete();
		}
	}

}
