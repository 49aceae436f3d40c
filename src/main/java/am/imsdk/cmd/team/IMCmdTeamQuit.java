package am.imsdk.cmd.team;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * Takes one user out of a team: the user's own UID to quit, another member's to remove them.
 */
public final class IMCmdTeamQuit extends NetRequest {

	public long teamID;
	public long uid;

	public IMCmdTeamQuit() {
		// Quitting and removing another member use the same command; only uid tells them apart.
		cmdCode = CommandType.IM_CMD_TEAM_REMOVE_MEMBER.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("teamid", teamID);
		params.put("uid", uid);
	}
}
