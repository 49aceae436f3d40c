package am.imsdk.command.team;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * Reads the member UIDs of one team; the answer holds "members".
 */
public final class TeamGetMembersRequest extends NetRequest {

	public long teamID;

	public TeamGetMembersRequest() {
		cmdCode = CommandType.IM_CMD_TEAM_GET_MEMBERS.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		// teamID defaults to 0 and is sent unchanged if never assigned.
		params.put("teamid", teamID);
	}
}
