/*
 * Counts down TeamInfoLoadTask.pendingBatches for each answered custom-ID batch; the reply that
 * brings it to zero or below completes the task.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

final class MemberInfoDoneHandler implements ResponseListener{
	private TeamInfoLoadTask target;
	
	MemberInfoDoneHandler(TeamInfoLoadTask parent){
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
