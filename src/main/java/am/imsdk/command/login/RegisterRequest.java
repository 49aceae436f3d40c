/*
 * Sends a registration with a custom user ID, password and app key.
 */
package am.imsdk.command.login;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 一键注册：customUserID 为空时由服务器分配
 */
public final class RegisterRequest extends NetRequest {
	public String customUserID;
	public String password;
	public String appKey;

	public RegisterRequest() {
		cmdCode = CommandType.IM_CMD_USER_REGISTER.getCode();
	}

	@Override
	public void buildParams() throws JSONException {
		// A null ID goes out as an empty string, so the "cid" key is always present.
		params.put("cid", customUserID == null ? "" : customUserID);
		params.put("pwd", password);
		params.put("appkey", appKey);
	}
}
