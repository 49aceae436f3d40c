package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 请求GroupInfo错误时的处理
 * 
 *
 */
final class GroupInfoFailHandler implements RequestCallback{
	private UpdateGroupMemberTask target;
	
	GroupInfoFailHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	/**
	 * Any request failure hands only the error kind to the task, dropping the code and response
	 * body.
	 */
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
