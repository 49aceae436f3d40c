/*
 * Sends a team's ID, name and "exinfo" text; the name and exInfo start as empty strings, so an
 * unset field is sent as "" rather than left out.
 */
package am.imsdk.command.team;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * Sets a team's name and custom info ("exinfo").
 */
public final class TeamSetInfoRequest extends NetRequest {

	public long teamID;
	public String teamName = "";
	public String exInfo = "";

	public TeamSetInfoRequest() {
		cmdCode = CommandType.IM_CMD_TEAM_SET_INFO.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("teamid", teamID);
		params.put("teamname", teamName);
		params.put("exinfo", exInfo);
	}
}
