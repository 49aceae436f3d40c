package am.imsdk.command.push;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.amimteam.IMTeamMsg;

import org.json.JSONException;

/**
 * Sends one team message (user content or a group notice); the answer holds "msgid" and
 * "sendtime".
 */
public final class SendTeamMsgCommand extends NetRequest {

	public long teamID;
	public String content = "";
	public IMTeamMsg.TeamMsgType msgType = IMTeamMsg.TeamMsgType.Normal;
	public boolean needPush;

	public SendTeamMsgCommand() {
		cmdCode = CommandType.IM_CMD_IM_SEND_TEAM_MSG.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("teamid", teamID);
		params.put("msgtype", msgType.getValue());
		// A null content is sent as "", and needpush goes as a JSON boolean.
		params.put("msgcontent", content == null ? "" : content);
		params.put("needpush", needPush);
	}
}
