package am.imsdk.command.user;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.userinfo.IMUsersMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量获取用户信息 (properties such as "cid"); the callers only count answers and then read
 * IMUsersMgr, so the answer's uid-to-customUserID pairs are stored here.
 */
public final class BatchCustomIdRequest extends NetRequest {

	private final List<Long> uidList = new ArrayList<Long>();

	private final List<String> propList = new ArrayList<String>();

	public BatchCustomIdRequest() {
		cmdCode = CommandType.IM_CMD_USER_GET_INFO.getCode();
	}

	public final void addUID(long uid) {
		uidList.add(uid);
	}

	public final void addProperty(String property) {
		propList.add(property);
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("uidlist", new JSONArray(uidList));
		params.put("proplist", new JSONArray(propList));
	}

	@Override
	public final void parseResponse(JSONObject body) throws JSONException {
		JSONArray infoList = body.getJSONArray("infolist");
		for (int i = 0; i < infoList.length(); i++) {
			JSONObject info = infoList.getJSONObject(i);
			if (info.has("cid")) {
				IMUsersMgr.getInstance().setCustomUserIDForUID(info.getString("cid"), info.getLong("uid"));
			}
		}
		IMUsersMgr.getInstance().saveFile();
	}
}
