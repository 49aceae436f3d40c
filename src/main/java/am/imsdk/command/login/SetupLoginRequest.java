/*
 * Sends the one setup ID for this login; setupID must be set before the request is built.
 */
package am.imsdk.command.login;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 告诉服务器本次登录所用的设备号
 */
public final class SetupLoginRequest extends NetRequest {
	public long setupID;

	public SetupLoginRequest() {
		cmdCode = CommandType.IM_CMD_USER_SET_SETUP_ID.getCode();
	}

	@Override
	public void buildParams() throws JSONException {
		params.put("setupid", setupID);
	}
}
