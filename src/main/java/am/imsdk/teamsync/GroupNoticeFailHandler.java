/*
 * Fails UpdateGroupMemberTask with the request's error kind when the group notice request fails;
 * the code and JSON are ignored.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 请求群公告错误时的处理
 * 
 *
 */
final class GroupNoticeFailHandler implements RequestCallback{
	private UpdateGroupMemberTask target;
	
	GroupNoticeFailHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	@Override
	public final void onCommonFailed(RequestError error, long code, JSONObject json) {
		target.failWithError(error);
	}

}
