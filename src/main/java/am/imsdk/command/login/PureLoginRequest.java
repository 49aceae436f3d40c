/*
 * Sends a custom user ID, password, app key and user type in one request that either logs in or
 * registers, as the flag chooses.
 */
package am.imsdk.command.login;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 用自定义用户ID与密码登录（isLogin）或注册
 */
public final class PureLoginRequest extends NetRequest {
	public boolean isLogin;
	public String customUserID;
	public String password;
	public String appKey;
	public int userType;

	public PureLoginRequest() {
		cmdCode = CommandType.IM_CMD_USER_PURE.getCode();
	}

	@Override
	public void buildParams() throws JSONException {
		params.put("cid", customUserID);
		params.put("pwd", password);
		params.put("appkey", appKey);
		// The flag goes out as a number: 1 to log in, 0 to register.
		params.put("islogin", isLogin ? 1 : 0);
		params.put("usertype", userType);
	}
}
