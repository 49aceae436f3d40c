/*
 * Handles the login-conflict push. The body is ignored and a fixed message is posted, so observers
 * learn only that a conflict happened.
 */
package am.imsdk.command.user;

import am.core.network.socket.command.ImMessage;
import am.imsdk.command.CommandType;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONObject;

/**
 * 同一账号在别处登录：通知 "LoginConflict"
 */
public final class PushLoginConflict extends ImMessage {
	public PushLoginConflict() {
		commandType = CommandType.IM_PUSH_CMD_USER_LOGIN_CONFLICT.getCode();
	}

	@Override
	public void onRecvPush(JSONObject body) {
		DTNotificationCenter.getInstance().postNotification("LoginConflict", "Login Conflict");
	}
}
