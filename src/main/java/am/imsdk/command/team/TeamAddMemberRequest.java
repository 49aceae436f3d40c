/*
 * Builds the add-member request: the caller sets teamID and uid, then buildParams writes them as
 * "teamid" and "uid" into the request parameters.
 */
package am.imsdk.command.team;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * Adds one user to a team.
 */
public final class TeamAddMemberRequest extends NetRequest {

	public long teamID;
	public long uid;

	public TeamAddMemberRequest() {
		cmdCode = CommandType.IM_CMD_TEAM_ADD_MEMBER.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("teamid", teamID);
		params.put("uid", uid);
	}
}
