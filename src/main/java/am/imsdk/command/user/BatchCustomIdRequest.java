/*
 * Collects uids and property names, sends them as "uidlist" and "proplist", and walks the answer's
 * "infolist" to update IMUsersMgr entry by entry. The cid pair is stored first, so the
 * customUserID looked up afterwards for notices already comes from this same answer. An entry with
 * neither baseinfo nor exinfo stops after the cid step, and the manager file is saved once after
 * the loop.
 */
package am.imsdk.command.user;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.t.DTTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量获取用户信息 (properties "cid", "baseinfo", "exinfo"); the callers only count answers and
 * then read IMUsersMgr, so the answer is stored here: the uid-to-customUserID pairs, each user's
 * base info (Base64 of {"p": photo fileID, "n": nickname}) and custom info, with
 * "MainPhotoUpdated" / "CustomUserInfoUpdated" (customUserID) posted when they change.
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
			long uid = info.getLong("uid");
			// Stored before getCustomUserID is called below, so that lookup returns the cid from
			// this answer.
			if (info.has("cid")) {
				IMUsersMgr.getInstance().setCustomUserIDForUID(info.getString("cid"), uid);
			}
			if (!info.has("baseinfo") && !info.has("exinfo")) {
				continue;
			}

			IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
			String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
			if (info.has("baseinfo")) {
				String baseInfo = DTTool.getBase64DecodedString(info.getString("baseinfo"));
				// The decoded text must be non-empty and differ from the stored base info. A null
				// decode, an empty result or an unchanged value neither saves nor posts a notice.
				if (baseInfo != null && baseInfo.length() > 0 && !baseInfo.equals(userInfo.getBaseInfo())) {
					userInfo.setBaseInfo(baseInfo);
					userInfo.saveFile();
					DTNotificationCenter.getInstance().postNotification("MainPhotoUpdated", customUserID);
				}
			}
			// The answer's string is the receiver of equals, so a null stored mExInfo counts as
			// changed, and the new text is saved and announced.
			if (info.has("exinfo") && !info.getString("exinfo").equals(userInfo.mExInfo)) {
				userInfo.mExInfo = info.getString("exinfo");
				userInfo.saveFile();
				DTNotificationCenter.getInstance().postNotification("CustomUserInfoUpdated", customUserID);
			}
		}
		// Saved once, after every entry, even when no entry changed anything.
		IMUsersMgr.getInstance().saveFile();
	}
}
