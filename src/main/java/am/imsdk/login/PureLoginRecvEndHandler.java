/*
 * Passes each PureLoginRequest reply to LoginAction.onResult, which checks it before completing.
 */
package am.imsdk.login;

import org.json.JSONObject;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

final class PureLoginRecvEndHandler implements ResponseListener {
	private LoginAction login;

	PureLoginRecvEndHandler(LoginAction login) {
		this.login = login;
	}

	@Override
	public final void onRecvEnd(JSONObject recvJson) {
		login.onResult(recvJson);
	}
}
