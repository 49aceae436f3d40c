/*
 * Fails UpdateGroupMemberTask with the request's error kind when sending the group message fails;
 * the code and JSON are ignored.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 群消息发送失败时的处理
 * 
 *
 */
final class GroupMsgFailHandler implements RequestCallback{
	private UpdateGroupMemberTask target;
	
	GroupMsgFailHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
