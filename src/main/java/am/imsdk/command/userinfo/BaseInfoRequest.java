/*
 * Sends the caller's base info string Base64-encoded under "baseinfo", the form
 * BatchCustomIdRequest decodes; the caller builds the JSON text itself.
 */
package am.imsdk.command.userinfo;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.t.DTTool;

import org.json.JSONException;

/**
 * 设置自己的基本信息(baseinfo: {"p": 主图文件ID, "n": 昵称})，以 Base64 发送
 */
public final class BaseInfoRequest extends NetRequest {
	public String baseInfo;

	public BaseInfoRequest() {
		cmdCode = CommandType.IM_CMD_USER_SET_INFO.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("baseinfo", DTTool.getBase64EncodedString(baseInfo));
	}
}
