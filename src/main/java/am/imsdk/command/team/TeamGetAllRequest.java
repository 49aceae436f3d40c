package am.imsdk.command.team;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * Lists the IDs of every team the user belongs to; the answer holds "teamidlist".
 */
public final class TeamGetAllRequest extends NetRequest {

	public long uid;

	public TeamGetAllRequest() {
		cmdCode = CommandType.IM_CMD_TEAM_GET_ALL.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		// uid defaults to 0 and is sent unchanged if never assigned.
		params.put("uid", uid);
	}
}
