/*
 * Counts down GroupMemberSyncTask.pendingBatches for each answered custom-ID batch and completes
 * the task at zero; e.g. with 3 batches, the third reply completes it.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 成员信息完成
 * 
 *
 */
final class MemberBatchDoneHandler implements ResponseListener{
	private GroupMemberSyncTask target;
	
	MemberBatchDoneHandler(GroupMemberSyncTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json){
		--target.pendingBatches;
		if(target.pendingBatches<=0){
			target.complete();
		}
	}

}
