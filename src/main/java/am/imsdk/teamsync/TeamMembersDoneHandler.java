/*
 * Reads the "members" array of the member-list reply into a new list of longs and sets it on the
 * first entry of TeamInfoLoadTask.teamInfos, then calls nextStep. Zero UIDs are kept here.
 */
package am.imsdk.teamsync;

import am.imsdk.team.TeamInfo;

import java.util.ArrayList;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收群成员
 * 
 *
 */
final class TeamMembersDoneHandler implements ResponseListener{
	private TeamInfoLoadTask target;
	
	TeamMembersDoneHandler(TeamInfoLoadTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json) throws JSONException {
		JSONArray jsonArray=json.getJSONArray("members");
		// A fresh list per reply replaces any members the TeamInfo held before.
		ArrayList members = new ArrayList();
		
        for(int index=0; index<jsonArray.length(); index++){
            long uid=jsonArray.getLong(index);
            members.add(uid);
        }
        
        ((TeamInfo)target.teamInfos.get(0)).setMembers(members);
        
        target.nextStep();
	}

}
