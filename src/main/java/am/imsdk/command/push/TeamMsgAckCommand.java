package am.imsdk.command.push;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * Tells the server a pushed team message arrived, so it is not pushed again.
 */
final class TeamMsgAckCommand extends NetRequest {

	long msgID;
	long teamID;

	TeamMsgAckCommand() {
		cmdCode = CommandType.IM_CMD_IM_TEAM_MSG_RECEIVED.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		// Sends the team ID along with the message ID, unlike the one-to-one ack.
		params.put("msgid", msgID);
		params.put("teamid", teamID);
	}
}
