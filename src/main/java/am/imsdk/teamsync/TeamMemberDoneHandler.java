/*
 * Handles the reply to a member update for UpdateGroupMemberTask. If the updated member is the
 * current user, the task moves on at once. Otherwise the handler marks the member update as done
 * and moves on only if the group notice was already sent. Together with GroupNoticeDoneHandler,
 * this means the second of the two replies advances the task.
 */
package am.imsdk.teamsync;

import am.imsdk.model.IMPrivateMyself;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 收到群成员信息时的处理
 * 
 *
 */
final class TeamMemberDoneHandler implements ResponseListener{
	private UpdateGroupMemberTask target;
	
	TeamMemberDoneHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json) {
		if(target.memberUid==IMPrivateMyself.getInstance().getUID()){
			//更新自己群成员信息
			target.nextStep();
		}else{
			target.setMemberUpdated();
			if(target.groupNoticeSent){
				target.nextStep();
			}
		}
	}

}
