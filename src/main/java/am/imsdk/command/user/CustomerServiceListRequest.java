/*
 * Sends the list version the caller already holds as "csver", with the app key. The version
 * defaults to 0 and appKey to "" when the caller leaves them unset.
 */
package am.imsdk.command.user;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 获取客服列表（csidverlist），从本地的版本起
 */
public final class CustomerServiceListRequest extends NetRequest {

	public long version;

	public String appKey = "";

	public CustomerServiceListRequest() {
		cmdCode = CommandType.IM_CMD_USER_GET_CUSTOMER_SERVICE_LIST.getCode();
	}

	@Override
	public final void buildParams() throws JSONException {
		params.put("csver", version);
		params.put("appkey", appKey);
	}
}
