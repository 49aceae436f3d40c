/*
 * Collects team IDs through addTeamID and sends them together as one "teamidlist" JSON array when
 * buildParams runs.
 */
package am.imsdk.command.team;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the info of up to four teams; the answer holds "teaminfolist".
 */
public final class TeamGetInfoRequest extends NetRequest {

	private final ArrayList<Long> teamIDs = new ArrayList<Long>();

	public TeamGetInfoRequest() {
		cmdCode = CommandType.IM_CMD_TEAM_GET_INFO.getCode();
	}

	/**
	 * Each call appends in call order; a duplicate ID stays in the list and is sent twice.
	 */
	public final void addTeamID(long teamID) {
		teamIDs.add(teamID);
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("teamidlist", new JSONArray(teamIDs));
	}
}
