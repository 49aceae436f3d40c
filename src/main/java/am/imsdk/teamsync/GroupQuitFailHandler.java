/*
 * Fails UpdateGroupMemberTask with the request's error kind when the quit request fails; the
 * numeric code and JSON are ignored.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 退出群失败时的处理
 * 
 *
 */
final class GroupQuitFailHandler implements RequestCallback{
	private UpdateGroupMemberTask target;
	
	GroupQuitFailHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
