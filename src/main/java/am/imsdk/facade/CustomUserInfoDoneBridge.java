/*
 * Adapts a network response callback to the SDK action listener, reporting success and ignoring
 * the response body.
 */
package am.imsdk.facade;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import imsdk.data.IMMyself;

import org.json.JSONObject;

final class CustomUserInfoDoneBridge implements ResponseListener {
	private final IMMyself.OnActionListener listener;
	
	CustomUserInfoDoneBridge(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onRecvEnd(JSONObject body) {
		// The listener is optional.
		if(this.listener != null) {
			this.listener.onSuccess();
		}
	}
}
