/*
 * Sends the custom info as "exinfo". parseResponse ignores the answer body and stores the value
 * that was sent, so customUserInfo must not change between building and parsing.
 */
package am.imsdk.command.userinfo;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTNotificationCenter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置自己的自定义用户信息(exinfo)；成功后保存并发出 "CustomUserInfoUpdated"
 */
public final class CustomUserInfoRequest extends NetRequest {
	public String customUserInfo;

	public CustomUserInfoRequest() {
		cmdCode = CommandType.IM_CMD_USER_SET_INFO.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("exinfo", customUserInfo);
	}

	@Override
	public final void parseResponse(JSONObject body) throws JSONException {
		// The value is stored and saved before the notice is posted, so a handler of the notice
		// finds the new value in IMPrivateMyself.
		IMPrivateMyself.getInstance().mExInfo = customUserInfo;
		IMPrivateMyself.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification("CustomUserInfoUpdated",
				IMPrivateMyself.getInstance().getCustomUserID());
	}
}
