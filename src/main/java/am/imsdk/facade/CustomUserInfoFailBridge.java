/*
 * Adapts a network failure callback to the SDK action listener, passing it a text reason.
 */
package am.imsdk.facade;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class CustomUserInfoFailBridge implements RequestCallback {
	private final IMMyself.OnActionListener listener;
	
	CustomUserInfoFailBridge(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onCommonFailed(RequestError error, long errorCode, JSONObject result) {
		if(this.listener != null) {
			// Falls back to the numeric code when no JSON result came back, e.g. code 5 becomes
			// errorCode:5.
			this.listener.onFailure(result == null ? ("errorCode:" + errorCode) : result.toString());
		}
	}
}
