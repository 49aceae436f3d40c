/*
 * Maps a numeric command code pushed by the IM server to a new message object of the matching push
 * type. It returns null when the code is zero, unknown to CommandType, or not one of the four push
 * types handled here. One shared factory is created lazily and reached through getInstance.
 */
package am.imsdk.command;

import am.core.network.socket.command.ImMessage;
import am.core.network.socket.command.SocketStatusHolder;
import am.imsdk.command.user.PushLoginConflict;
import am.imsdk.command.push.PushImSystemMsg;
import am.imsdk.command.push.PushImUserMsg;
import am.imsdk.command.push.TeamMsgDispatcher;
import am.imsdk.t.DTLog;

/**
 * 命令处理工厂，处理IM服务器Push的命令
 */
public final class CmdFactory extends SocketStatusHolder {

	private CmdFactory() {
	}

	/**
	 * 获得单例对象
	 *
	 * @return CmdFactory 单例
	 */
	public static SocketStatusHolder getInstance() {
		// The outer null check avoids locking once the instance exists. The inner check inside the
		// lock stops two racing threads from each creating one.
		if (instance == null) {
			synchronized (CmdFactory.class) {
				if (instance == null) {
					instance = new CmdFactory();
				}
			}
		}
		return instance;
	}


	@Override
	public final ImMessage createMessage(int cmdTypeValue) {
		ImMessage message = null;
		if (cmdTypeValue == 0) {
			DTLog.e("cmdTypeValue == 0");
		} else {
			final CommandType cmdType = CommandType.fromCode(cmdTypeValue);
			if (cmdType == null) {
				DTLog.e("cmdType == null");
			} else {
				switch (cmdType) {
					case IM_PUSH_CMD_USER_LOGIN_CONFLICT:
						message = new PushLoginConflict();
						break;
					case IM_PUSH_CMD_IM_USER_MSG:
						message = new PushImUserMsg();
						break;
					case IM_PUSH_CMD_IM_TEAM_MSG:
						message = new TeamMsgDispatcher();
						break;
					case IM_PUSH_CMD_IM_SYSTEM_MSG:
						message = new PushImSystemMsg();
						break;
					default:
						DTLog.w("cmdType=" + cmdType);
				}
			}
		}

		return message;
	}
}
