/*
 * Sends a login by numeric UID with password, app key and user type.
 */
package am.imsdk.command.login;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 用 UID 与密码登录；useSetupID 时带上设备号
 */
public final class UidLoginRequest extends NetRequest {
	public long uid;
	public String password;
	public String appKey;
	public int userType;
	public boolean useSetupID;
	public long setupID;

	public UidLoginRequest() {
		cmdCode = CommandType.IM_CMD_USER_LOGIN.getCode();
	}

	@Override
	public void buildParams() throws JSONException {
		params.put("uid", uid);
		params.put("pwd", password);
		params.put("appkey", appKey);
		params.put("usertype", userType);
		// The "setupid" key is added only when useSetupID is set; otherwise setupID is not sent,
		// even when it is non-zero.
		if (useSetupID) {
			params.put("setupid", setupID);
		}
	}
}
