/*
 * Fails GroupMemberSyncTask with the error kind when any custom-ID batch request fails; the code
 * and JSON are not used.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;

import org.json.JSONObject;

/**
 * 成员信息错误
 * 
 *
 */
final class MemberBatchFailHandler implements RequestCallback{
	private GroupMemberSyncTask target;
	
	MemberBatchFailHandler(GroupMemberSyncTask parent){
		target=parent;
	}
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
