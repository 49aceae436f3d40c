/*
 * Turns request failures into failures of a LoginManager session, skipping any session that is no
 * longer current or is already over. A RecvError with code 100, 9 or 108 gets a fixed message;
 * other codes report the event JSON or the code.
 */
package am.imsdk.login;

import am.imsdk.command.CmdFactory;

import org.json.JSONObject;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

final class SessionCommonFailHandler implements RequestCallback {
	private LoginManager session;

	SessionCommonFailHandler(LoginManager session) {
		this.session = session;
	}

	@Override
	public final void onCommonFailed(RequestError error, long errorCode,
			JSONObject eventObj) {
		if (LoginManager.getInstance() != session || session.isOver()) {
			return;
		}
		if (error == RequestError.RecvError) {
			if (100L == errorCode) {
				session.failWith("Wrong Password");
			} else if (9L == errorCode) {
				session.failWith("CustomUserID Already Exist");
			} else if (108L == errorCode) {
				session.failWith("CustomUserID don't Exist");
			} else {
				session.failWith(eventObj != null ? eventObj.toString() : "Error code:"
						+ errorCode);
			}
		} else {
			// Unlike the LoginAction handlers, a network error only disconnects here; the session
			// is neither failed nor restarted.
			CmdFactory.getInstance().disconnect();
		}
	}
}
