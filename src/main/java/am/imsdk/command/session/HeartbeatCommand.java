package am.imsdk.command.session;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.CommandType;

/**
 * 心跳: keeps the session alive; the server answers with an empty body.
 */
public final class HeartbeatCommand extends NetRequest {

	public HeartbeatCommand() {
		cmdCode = CommandType.IM_CMD_USER_HELLO.getCode();
		// A heartbeat waits 10 seconds for its reply before timing out.
		timeoutSeconds = 10;
	}
}
