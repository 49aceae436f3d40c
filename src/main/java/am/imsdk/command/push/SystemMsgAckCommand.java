/*
 * Reports one system message as received by sending its id. PushImSystemMsg sends it after a push
 * is stored or found already stored.
 */
package am.imsdk.command.push;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 系统消息已收到.
 */
final class SystemMsgAckCommand extends NetRequest {

	long systemMsgID;

	SystemMsgAckCommand() {
		cmdCode = CommandType.IM_CMD_IM_SYSTEM_MSG_RECEIVED.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("systemmsgid", systemMsgID);
	}
}
