package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 群消息发送完成时的处理
 * 
 *
 */
final class GroupMsgDoneHandler implements ResponseListener{
	/**
	 * Set only as the listener of step 3's group message, the last of the task's three steps.
	 */
	private UpdateGroupMemberTask target;
	
	GroupMsgDoneHandler(UpdateGroupMemberTask parent){
		target=parent;
	}
	/**
	 * An answered group message moves the task one step on, whatever the response holds.
	 */
	@Override
	public final void onRecvEnd(JSONObject json) {
		target.nextStep();
	}

}
