/*
 * When the quit notice request fails, fails GroupQuitTask with the request error. The numeric code
 * and the JSON are not passed on.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 退出群通知发送失败时的处理
 */
final class QuitMsgFailHandler implements RequestCallback{
	private GroupQuitTask target;

	QuitMsgFailHandler(GroupQuitTask parent){
		target=parent;
	}

	@Override
	public final void onCommonFailed(RequestError error, long code, JSONObject json) {
		target.failWithError(error);
	}

}
