package am.imsdk.teamsync;

import am.net.core.cmd.base.callback.RequestCallback;
import am.net.core.cmd.base.callback.RequestError;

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
	/**
	 * Any failed batch fails the whole sync, even if other batches succeed.
	 */
	@Override
	public final void onCommonFailed(RequestError error, long code,
			JSONObject json) {
		target.failWithError(error);
	}

}
