/*
 * Carries the old and new password, which the caller sets before the request is built; buildParams
 * sends them as "oldpwd" and "newpwd".
 */
package am.imsdk.command.user;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

import org.json.JSONException;

/**
 * 修改密码
 */
public final class ChangePasswordCommand extends NetRequest {
	public String oldPassword;
	public String newPassword;

	public ChangePasswordCommand() {
		cmdCode = CommandType.IM_CMD_USER_MODIFY_PASSWORD.getCode();
	}

	@Override
	public void buildParams() throws JSONException {
		params.put("oldpwd", oldPassword);
		params.put("newpwd", newPassword);
	}
}
