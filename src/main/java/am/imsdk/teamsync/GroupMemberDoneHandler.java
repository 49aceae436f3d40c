/*
 * Moves UpdateGroupMemberTask on with nextStep whenever the member-list request is answered; the
 * response content is not read.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 接收群成员列表
 * 
 *
 */
final class GroupMemberDoneHandler implements ResponseListener{
	private UpdateGroupMemberTask target;
	
	GroupMemberDoneHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json) {
		target.nextStep();
	}

}
