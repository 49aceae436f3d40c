/*
 * Handles UidLoginRequest failures. A RecvError with code 100, 108, 110 or 115 gets a fixed
 * message, and other codes report the event JSON, or the code when the JSON is null.
 */
package am.imsdk.login;

import am.imsdk.command.CmdFactory;

import org.json.JSONObject;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

final class UidLoginCommonFailHandler implements RequestCallback {
	private LoginAction login;

	UidLoginCommonFailHandler(LoginAction login) {
		this.login = login;
	}

	@Override
	public final void onCommonFailed(RequestError error, long errorCode,
			JSONObject eventObj) {
		if (error == RequestError.RecvError) {
			if (100L == errorCode) {
				login.failWith("Wrong Password");
			} else if (108L == errorCode) {
				login.failWith("CustomUserID don't Exist");
			} else if (110L == errorCode) {
				login.failWith("CustomUserID isn't Common-User Account");
			} else if (115L == errorCode) {
				login.failWith("CustomUserID isn't Customer-Service Account");
			} else {
				login.failWith(eventObj != null ? eventObj.toString() : "Error code:"
						+ errorCode);
			}
		} else {
			// 网络出错的时候需要再重试一次
			CmdFactory.getInstance().disconnect();
			// After disconnecting, returns to step 1, which reads the stored UID again and repeats
			// the uid login while that UID is still nonzero.
			login.setStep(1);
		}
	}
}
