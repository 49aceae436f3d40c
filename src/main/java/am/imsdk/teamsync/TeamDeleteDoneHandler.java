/*
 * Moves GroupDeleteTask on with nextStep once the team-delete command is answered; the response
 * body is not read.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONObject;

/**
 * Team删除
 * 
 *
 */
final class TeamDeleteDoneHandler implements ResponseListener{
	private GroupDeleteTask target;
	
	TeamDeleteDoneHandler(GroupDeleteTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json){
		target.nextStep();
	}

}
