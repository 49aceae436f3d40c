/*
 * Fails UpdateGroupMemberTask with the request's error kind when the member-list request fails;
 * the error code and JSON payload are not used.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 请求群成员列表错误时的处理
 * 
 *
 */
final class GroupMemberFailHandler implements RequestCallback{
	private UpdateGroupMemberTask target;
	
	GroupMemberFailHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	@Override
	public final void onCommonFailed(RequestError error, long code, JSONObject json) {
		target.failWithError(error);
	}

}
