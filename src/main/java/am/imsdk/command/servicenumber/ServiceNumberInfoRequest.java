/*
 * Collects UIDs through addUID and sends them as a JSON array with the app key. Each object of the
 * answered "snlist" is then handed to the service number manager.
 */
package am.imsdk.command.servicenumber;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务号信息; each answered service number is stored through IMServiceNumberMgr.saveSNInfo.
 */
public final class ServiceNumberInfoRequest extends NetRequest {

	public String appKey = "";

	/**
	 * Filled only by addUID. Duplicates are kept and sent as given, and an empty list sends an
	 * empty array.
	 */
	private final List<Long> uidList = new ArrayList<Long>();

	public ServiceNumberInfoRequest() {
		cmdCode = CommandType.IM_CMD_SERVICE_GET_INFO.getCode();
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
		// A missing "snlist" throws JSONException before anything is stored; otherwise the entries
		// are stored one by one in answer order.
		JSONArray snList = body.getJSONArray("snlist");
		for (int i = 0; i < snList.length(); i++) {
			IMServiceNumberMgr.getInstance().saveSNInfo(snList.getJSONObject(i));
		}
	}
}
