/*
 * Like ResultRecvEndHandler, keeps the reply in loginResult and completes the session only while
 * it is the current LoginManager and not over.
 */
package am.imsdk.login;

import org.json.JSONObject;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

final class SessionRecvEndHandler implements ResponseListener {
	private LoginManager session;

	SessionRecvEndHandler(LoginManager session) {
		this.session = session;
	}

	@Override
	public final void onRecvEnd(JSONObject eventObj) {
		if (LoginManager.getInstance() != session || session.isOver()) {
			return;
		}
		session.loginResult = eventObj;
		session.complete();
	}
}
