/*
 * Moves GroupDeleteTask on with nextStep once the group-deleted broadcast is answered; the
 * response body is not read.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * 群解散
 * 
 *
 */
final class GroupDeleteDoneHandler implements ResponseListener{
	private GroupDeleteTask target;
	
	GroupDeleteDoneHandler(GroupDeleteTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json) {
		target.nextStep();
	}

}
