/*
 * Handles RegisterRequest failures of a one-key login. A RecvError with code 100 or 9 gets a fixed
 * message, and other codes report the event JSON or the code. A non-RecvError disconnects and
 * returns to step 1, which registers again only while the stored UID is still 0.
 */
package am.imsdk.login;

import am.imsdk.command.CmdFactory;

import org.json.JSONObject;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

final class RegisterCommonFailHandler implements RequestCallback {
	private LoginAction login;

	RegisterCommonFailHandler(LoginAction login) {
		this.login = login;
	}

	@Override
	public final void onCommonFailed(RequestError error, long errorCode,
			JSONObject eventObj) {
		if (error == RequestError.RecvError) {
			if (100L == errorCode) {
				login.failWith("Wrong Password");
			} else if (9L == errorCode) {
				login.failWith("CustomUserID Already Exist");
			} else {
				login.failWith(eventObj != null ? eventObj.toString() : "Error code:"
						+ errorCode);
			}
		} else {
			// 网络出错的时候需要再重试一次
			CmdFactory.getInstance().disconnect();
			login.setStep(1);
		}
	}
}
