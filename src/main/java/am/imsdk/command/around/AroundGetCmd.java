/*
 * Request for nearby users. The caller sets the position and page, and buildParams writes them
 * into the request parameters under the command code set in the constructor. Responses are not
 * parsed, and errors are only logged.
 */
package am.imsdk.command.around;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取周边用户
 */
public final class AroundGetCmd extends NetRequest {

	public double xPos;

	public double yPos;

	/**
	 * Nothing here changes it, so every request sends level 1.
	 */
	private int level = 1;

	public int page;

	private long sequence;

	public AroundGetCmd() {
		cmdCode = CommandType.IM_CMD_AROUND_GET_AROUND_USER_LOCATION.getCode();
	}

	@Override
	public final void parseResponse(JSONObject jsonResponse) {
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("xpos", xPos);
		params.put("ypos", yPos);
		params.put("level", level);
		params.put("page", page);
	}

	@Override
	public final void onError(long errCode, JSONObject jsonResponse) {
		DTLog.w("IMCmdAroundGet, errorCode=" + errCode + " errorJsonObject=" + jsonResponse);
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onEnd() {
	}

}
