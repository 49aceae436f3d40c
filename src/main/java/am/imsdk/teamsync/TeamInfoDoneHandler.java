/*
 * Turns each entry of the "teaminfolist" reply into a TeamInfo added to
 * TeamInfoLoadTask.teamInfos, then calls nextStep. uid, teamid, teamname and maxcount are read
 * with getLong, getString and getInt, which throw JSONException if the key is absent. teamtype,
 * recvpushmsg, coreinfo and exinfo are copied only when present.
 */
package am.imsdk.teamsync;

import am.imsdk.team.TeamInfo;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受团队信息
 * 
 *
 */
final class TeamInfoDoneHandler implements ResponseListener{
	private TeamInfoLoadTask target;
	
	TeamInfoDoneHandler(TeamInfoLoadTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json) throws JSONException {
		JSONArray jsonArray = json.getJSONArray("teaminfolist");
		
		// An empty list adds nothing, so the later steps see teamInfos empty and send no member
		// requests.
		if(jsonArray.length()==0){
			target.nextStep();
		}else{
			for(int index=0; index<jsonArray.length(); index++){
	            JSONObject teamInfoJson=jsonArray.getJSONObject(index);
	           
	            TeamInfo teamInfo = new TeamInfo();
	            // "uid" is the team's owner.
	            teamInfo.setOwnerUid(teamInfoJson.getLong("uid"));
	            teamInfo.setTeamId(teamInfoJson.getLong("teamid"));
	            teamInfo.setName(teamInfoJson.getString("teamname"));
	            
	            // When an optional key is absent, its setter is not called and the TeamInfo keeps
	            // whatever value it already holds.
	            if(teamInfoJson.has("teamtype")){
	            	teamInfo.setType(teamInfoJson.getInt("teamtype"));
	            }
	            
	            teamInfo.setCapacity(teamInfoJson.getInt("maxcount"));
	            
	            if(teamInfoJson.has("recvpushmsg")){
	            	teamInfo.setStatus(teamInfoJson.getInt("recvpushmsg"));
	            }
	            
	            if(teamInfoJson.has("coreinfo")){
	            	teamInfo.setDescription(teamInfoJson.getString("coreinfo"));
	            }

	            if(teamInfoJson.has("exinfo")){
	            	teamInfo.setAnnouncement(teamInfoJson.getString("exinfo"));
	            }
	            
	            target.teamInfos.add(teamInfo);
	        }
			
			target.nextStep();
		}
	}

}
