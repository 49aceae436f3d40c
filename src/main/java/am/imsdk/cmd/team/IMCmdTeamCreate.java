/*
 * Sends the team type and name to create a team. When the answered "teamid" is positive, it builds
 * two local records: the team's info, with the user as founder, owner and sole member, and the
 * team's id in the user's own list. The team record is written to file before the user's record
 * refers to it.
 */
package am.imsdk.cmd.team;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a team owned by the user. The answer's "teamid" becomes a local team record holding
 * the user as owner and only member, which the done handler then checks.
 */
public final class IMCmdTeamCreate extends NetRequest {

	/**
	 * Defaults are a Group team with an empty name. parseResponse copies these same fields into
	 * the local record, so they must stay unchanged until the answer arrives.
	 */
	public IMPrivateTeamInfo.TeamType teamType = IMPrivateTeamInfo.TeamType.Group;
	public String teamName = "";

	public IMCmdTeamCreate() {
		cmdCode = CommandType.IM_CMD_TEAM_CREATE.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("teamtype", teamType.getValue());
		params.put("teamname", teamName);
	}

	@Override
	public final void parseResponse(JSONObject body) throws JSONException {
		long teamID = body.getLong("teamid");
		// A zero or negative id leaves every local record untouched.
		if (teamID <= 0) {
			return;
		}

		long myUID = IMPrivateMyself.getInstance().getUID();
		// The user's own custom ID is mapped to their UID before that UID is set as owner and
		// member.
		IMUsersMgr.getInstance().setCustomUserIDForUID(IMPrivateMyself.getInstance().getCustomUserID(), myUID);

		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamID);
		teamInfo.mTeamType = teamType;
		teamInfo.mTeamName = teamName;
		teamInfo.mFounderUID = myUID;
		teamInfo.mOwnerUID = myUID;
		// A missing "maxcount" keeps the value the record already holds.
		teamInfo.mMaxCount = body.optLong("maxcount", teamInfo.mMaxCount);
		ArrayList<Long> members = new ArrayList<Long>();
		members.add(myUID);
		teamInfo.setUIDList(members);
		teamInfo.saveFile();

		IMPrivateMyself.getInstance().addTeamID(teamID);
		IMPrivateMyself.getInstance().saveFile();
	}
}
