/*
 * Sends only the id of the team to delete; the request sets no answer handling of its own.
 */
package am.imsdk.cmd.team;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * Deletes (dismisses) a team.
 */
public final class IMCmdTeamDelete extends NetRequest {

	public long teamID;

	public IMCmdTeamDelete() {
		cmdCode = CommandType.IM_CMD_TEAM_DELETE.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("teamid", teamID);
	}
}
