/*
 * Sends custom user IDs as "cidlist". For each answer entry it appends the uid to uids and routes
 * the cid–uid pair to one of three managers by the uid's low four bits. All three managers are
 * saved after the loop, whether or not any entry went to them.
 */
package am.imsdk.command.user;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;
import am.imsdk.model.userinfo.IMUsersMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据customUserID获取uid; each answer is stored in the manager of the uid's kind (low 4 bits:
 * 6 customer service, 8 service number, else users) and uids holds them in answer order.
 */
public final class UidBatchRequest extends NetRequest {

	private final List<String> customUserIDs = new ArrayList<String>();

	/**
	 * Filled in answer order; the loop only appends, so parsing a second answer adds after the
	 * first.
	 */
	public List<Long> uids = new ArrayList<Long>();

	public UidBatchRequest() {
		cmdCode = CommandType.IM_CMD_USER_GET_UID.getCode();
	}

	public final void addCustomUserID(String customUserID) {
		customUserIDs.add(customUserID);
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("cidlist", new JSONArray(customUserIDs));
	}

	@Override
	public final void parseResponse(JSONObject body) throws JSONException {
		JSONArray infoList = body.getJSONArray("infolist");
		for (int i = 0; i < infoList.length(); i++) {
			JSONObject info = infoList.getJSONObject(i);
			long uid = info.getLong("uid");
			String customUserID = info.getString("cid");
			uids.add(uid);
			// uid 22 & 15 = 6 goes to customer service, uid 24 & 15 = 8 goes to service numbers,
			// and uid 21 & 15 = 5 falls through to the users manager.
			if ((uid & 0xF) == 6) {
				IMCustomerServiceMgr.getInstance().set(customUserID, uid);
			} else if ((uid & 0xF) == 8) {
				IMServiceNumberMgr.getInstance().set(customUserID, uid);
			} else {
				IMUsersMgr.getInstance().setCustomUserIDForUID(customUserID, uid);
			}
		}
		IMCustomerServiceMgr.getInstance().saveFile();
		IMServiceNumberMgr.getInstance().saveFile();
		IMUsersMgr.getInstance().saveFile();
	}
}
