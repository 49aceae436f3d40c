package am.imsdk.facade;

import am.common.core.net.command.callback.ResponseListener;

import imsdk.data.IMMyself;

import org.json.JSONObject;

/**
 * Reports success to an optional listener; the response JSON is ignored.
 */
final class CustomUserInfoDoneBridge implements ResponseListener {
	private final IMMyself.OnActionListener listener;
	
	CustomUserInfoDoneBridge(IMMyself.OnActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onRecvEnd(JSONObject sender) {
		if(this.listener != null) {
			this.listener.onSuccess();
		}
	}
}
