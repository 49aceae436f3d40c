/*
 * Turns each pushed JSON into a system message whose id drives both its local file and the
 * acknowledgement sent through SystemMsgAckCommand.
 */
package am.imsdk.command.push;

import am.core.network.socket.command.ImMessage;
import am.imsdk.command.CommandType;
import am.imsdk.model.im.IMPrivateSystemMsg;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONObject;

/**
 * Handles a pushed system message: saved once, acknowledged, then announced as
 * "IMReceiveSystemText"; a repeated push is only acknowledged.
 */
public final class PushImSystemMsg extends ImMessage {

	public PushImSystemMsg() {
		super();
		commandType = CommandType.IM_PUSH_CMD_IM_SYSTEM_MSG.getCode();
	}

	@Override
	public final void onRecvPush(final JSONObject recvJson) {
		final IMPrivateSystemMsg systemMsg = new IMPrivateSystemMsg(recvJson);
		// Without an id the message can neither be stored nor acked, so it is dropped after
		// logging.
		if (systemMsg.mMsgID == 0) {
			DTLog.e("systemMsg.mMsgID == 0, recvJson=" + recvJson);
			return;
		}

		if (systemMsg.isLocalFileExist()) {
			sendAck(systemMsg);
			return;
		}

		// A failed save sends no ack and posts nothing, so the message stays unacknowledged.
		if (!systemMsg.saveFile()) {
			DTLog.e("!systemMsg.saveFile()");
			return;
		}

		// The ack goes out only after the save succeeds. Listeners get the message's
		// mSystemMessage field rather than the whole message object.
		sendAck(systemMsg);
		DTNotificationCenter.getInstance().postNotification("IMReceiveSystemText", systemMsg.mSystemMessage);
	}

	private static void sendAck(final IMPrivateSystemMsg systemMsg) {
		SystemMsgAckCommand ack = new SystemMsgAckCommand();
		ack.systemMsgID = systemMsg.mMsgID;
		ack.send();
	}
}
