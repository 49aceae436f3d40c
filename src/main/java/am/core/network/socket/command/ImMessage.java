package am.core.network.socket.command;

import org.json.JSONObject;

/**
 * Base of the handlers of server pushes; CmdFactory.createMessage makes one per push code.
 */
public abstract class ImMessage {

	protected int commandType;

	public int getCommandType() {
		return commandType;
	}

	/**
	 * Runs on the main thread; body is an empty object, never null, when the push had none.
	 */
	public abstract void onRecvPush(JSONObject body);
}
