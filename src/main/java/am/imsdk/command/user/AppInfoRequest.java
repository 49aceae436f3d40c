/*
 * Sets only the command code and adds no parameters of its own.
 */
package am.imsdk.command.user;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

/**
 * 获取应用信息（客服列表的版本 csver）
 */
public final class AppInfoRequest extends NetRequest {

	public AppInfoRequest() {
		cmdCode = CommandType.IM_CMD_USER_GET_APP_INFO.getCode();
	}
}
