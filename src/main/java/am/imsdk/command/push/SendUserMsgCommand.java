/*
 * Carries one message to the user with the given UID, sending its type code, content and push
 * flag.
 */
package am.imsdk.command.push;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.amim.IMUserMsg;

import org.json.JSONException;

/**
 * 发送单聊消息; the answer carries the server's msgid and sendtime.
 */
public final class SendUserMsgCommand extends NetRequest {

	public long uid;

	public String content = "";

	public IMUserMsg.UserMsgType msgType = IMUserMsg.UserMsgType.Normal;

	/**
	 * Push is on by default, unlike SendTeamMsgCommand, whose flag starts false.
	 */
	public boolean needPush = true;

	public SendUserMsgCommand() {
		cmdCode = CommandType.IM_CMD_IM_SEND_USER_MSG.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("touid", uid);
		params.put("msgtype", msgType.getValue());
		params.put("msgcontent", content);
		params.put("needpush", needPush);
	}
}
