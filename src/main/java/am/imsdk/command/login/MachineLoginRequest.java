/*
 * Sends a request with no parameters of its own and keeps the answered "setupid" in the app
 * settings.
 */
package am.imsdk.command.login;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.IMAppSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器申请设备号，并保存到 IMAppSettings.mSetupID（自动登录需要它）
 */
public final class MachineLoginRequest extends NetRequest {
	public MachineLoginRequest() {
		cmdCode = CommandType.IM_CMD_USER_GET_SETUP_ID.getCode();
	}

	@Override
	public void parseResponse(JSONObject body) throws JSONException {
		long setupID = body.getLong("setupid");
		// A zero id is ignored, so a setup ID already stored is kept and the settings file is not
		// rewritten.
		if (setupID != 0) {
			IMAppSettings.getInstance().mSetupID = setupID;
			IMAppSettings.getInstance().saveFile();
		}
	}
}
