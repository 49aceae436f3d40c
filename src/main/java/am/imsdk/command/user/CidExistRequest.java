/*
 * Sends the custom user IDs to check, with the app key. cidList is a raw List that is wrapped in a
 * JSONArray as it stands, so it must be set before buildParams.
 */
package am.imsdk.command.user;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 检查customUserID是否存在；应答的 "infolist" 只含存在的 cid
 */
public final class CidExistRequest extends NetRequest {
	public List cidList;
	public String appKey;

	public CidExistRequest() {
		cmdCode = CommandType.IM_CMD_CHECK_CID.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("cidlist", new JSONArray(cidList));
		params.put("appkey", appKey);
	}
}
