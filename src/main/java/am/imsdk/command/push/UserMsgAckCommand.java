package am.imsdk.command.push;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 单聊消息已收到; until the server gets it, the message is pushed again at each login.
 */
final class UserMsgAckCommand extends NetRequest {

	long msgID;

	UserMsgAckCommand() {
		cmdCode = CommandType.IM_CMD_IM_USER_MSG_RECEIVED.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		// Sent by PushImUserMsg.sendAck, which never sends a zero ID.
		params.put("msgid", msgID);
	}
}
