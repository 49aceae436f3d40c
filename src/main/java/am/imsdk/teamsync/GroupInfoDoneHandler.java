package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 接受GroupInfo的处理
 * 
 *
 */
final class GroupInfoDoneHandler implements ResponseListener{
	private UpdateGroupMemberTask target;
	
	GroupInfoDoneHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	/**
	 * A finished GroupInfo request moves the task one step on, whatever the response holds.
	 */
	@Override
	public final void onRecvEnd(JSONObject json) {
		target.nextStep();
	}

}
