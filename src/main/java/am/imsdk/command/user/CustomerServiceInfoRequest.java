/*
 * Asks for customer service accounts by uid under an app key, which defaults to "". Each answered
 * entry is stored in IMCustomerServiceMgr as a cid–uid pair, along with its "v" version when it
 * has one. The manager is saved once after all entries.
 */
package am.imsdk.command.user;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.kefu.IMCustomerServiceMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客服信息; each answered account is stored in IMCustomerServiceMgr.
 */
public final class CustomerServiceInfoRequest extends NetRequest {

	public String appKey = "";

	private final List<Long> uidList = new ArrayList<Long>();

	public CustomerServiceInfoRequest() {
		cmdCode = CommandType.IM_CMD_USER_GET_CUSTOMER_SERVICE_INFO.getCode();
	}

	public final void addUID(long uid) {
		uidList.add(uid);
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("uidlist", new JSONArray(uidList));
		params.put("appkey", appKey);
	}

	@Override
	public final void parseResponse(JSONObject body) throws JSONException {
		JSONArray infoList = body.getJSONArray("csinfolist");
		for (int i = 0; i < infoList.length(); i++) {
			JSONObject info = infoList.getJSONObject(i);
			// Each entry must hold "cid" and "uid". A missing one throws JSONException, which ends
			// the loop and skips the save below.
			IMCustomerServiceMgr.getInstance().set(info.getString("cid"), info.getLong("uid"));
			// setVersion is called only for entries that carry "v"; other uids get no version
			// call.
			if (info.has("v")) {
				IMCustomerServiceMgr.getInstance().setVersion(info.getLong("uid"), info.getLong("v"));
			}
		}
		IMCustomerServiceMgr.getInstance().saveFile();
	}
}
