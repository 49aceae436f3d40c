package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 请求群公告完成
 * 
 *
 */
final class GroupNoticeDoneHandler implements ResponseListener{
	private UpdateGroupMemberTask target;
	
	GroupNoticeDoneHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	/**
	 * The task only moves on once the member change has also been answered; otherwise that reply
	 * is left to advance it.
	 */
	@Override
	public final void onRecvEnd(JSONObject json) {
		target.setGroupNoticeSent();
		if(target.memberUpdated){
			target.nextStep();
		}
	}

}
