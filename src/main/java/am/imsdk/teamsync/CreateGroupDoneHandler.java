/*
 * Handles the server's reply to a group-creation request and decides whether CreateGroupTask
 * completes or fails. It reads the new team id into the task, then checks the local team record
 * for that id: its type must be Group, its member list must be non-empty and its owner id
 * non-zero. After those checks pass it posts a TeamUpdated notification. It then checks the group
 * info for that id before calling complete.
 */
package am.imsdk.teamsync;

import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.group.IMGroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建群完成时的处理
 * 
 *
 */
final class CreateGroupDoneHandler implements ResponseListener{
	private CreateGroupTask target;
	
	CreateGroupDoneHandler(CreateGroupTask parent){
		target=parent;
	}
	@Override
	public final void onRecvEnd(JSONObject json) throws JSONException {
		// A reply without a "teamid" key makes getLong throw JSONException, which leaves onRecvEnd
		// instead of failing the task here.
		target.teamID= json.getLong("teamid");
		// An id that fails isTeamIDLegal is reported through failServer; every later check reports
		// through failInternal instead.
		if(!IMParamJudge.isTeamIDLegal(target.teamID)){
        	target.failServer();
        }else{
    		IMPrivateTeamInfo teamInfo= IMTeamsMgr.getInstance().getTeamInfo(target.teamID);
    		// Each failed consistency check fails the task.
    		if(teamInfo.mTeamType != IMPrivateTeamInfo.TeamType.Group){
    			DTLog.e("teamInfo.mTeamType != TeamType.Group");
    			target.failInternal();
    		}else if(teamInfo.getUIDList().size()==0){
    			DTLog.e("teamInfo.getUIDList().size() == 0");
    			target.failInternal();
    		}else if(teamInfo.getUID() == 0){
    			DTLog.e("teamInfo.getUID() == 0");
    			target.failInternal();
    		}else{
    			// This is posted before the group info is read, so listeners hear of the team even
    			// if a group info check below then fails the task.
    			DTNotificationCenter.getInstance().postNotification("TeamUpdated:"+teamInfo.mTeamID);
    			
    			IMGroupInfo groupInfo= IMTeamsMgr.getInstance().getGroupInfo(target.teamID);
    			if(groupInfo==null){
    				DTLog.e("groupInfo == null");
    				target.failInternal();
    			}else if(groupInfo.getMemberList().size()==0){
    				DTLog.e("groupInfo.getMemberList().size() == 0");
    				target.failInternal();
    			}else{
    	    		target.complete();
    			}
    		}
        }
	}

}
