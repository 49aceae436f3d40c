/*
 * Passes the RegisterRequest reply to LoginAction.onResult; any cid in it later becomes the
 * customUserID.
 */
package am.imsdk.login;

import org.json.JSONObject;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

final class RegisterRecvEndHandler implements ResponseListener {
	private LoginAction login;

	RegisterRecvEndHandler(LoginAction login) {
		this.login = login;
	}

	@Override
	public final void onRecvEnd(JSONObject eventObj) {
		login.onResult(eventObj);
	}
}
