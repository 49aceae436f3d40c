/*
 * Loads one group's details in three steps. Step 1 requests the team info; TeamInfoDoneHandler
 * fills teamInfos and calls nextStep. Step 2 requests the member list for the same id, and
 * TeamMembersDoneHandler stores it on the first TeamInfo. Step 3 requests custom user IDs for
 * members that have no local mapping, in batches of up to 100, and counts the replies in
 * pendingBatches. onDone copies each TeamInfo into the local team record, saves it, adds the id to
 * IMPrivateMyself and posts TeamUpdated.
 */
package am.imsdk.teamsync;

import am.imsdk.action.BaseAction;
import am.imsdk.team.TeamInfo;
import am.imsdk.command.team.TeamGetInfoRequest;
import am.imsdk.command.team.TeamGetMembersRequest;
import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据群ID获取群详细属性，包括群名称和群成员，下载完成后，会保存。
 * 如果之前本地有同一个群的属性，会被覆盖。
 * 
 *
 */
public final class TeamInfoLoadTask extends BaseAction{
    public String groupID=""; //要获取的群ID

    private long groupIdValue;
    
    /**
     * Filled by TeamInfoDoneHandler in step 1; only its first entry receives members.
     */
    List teamInfos = new ArrayList();
    
    /**
     * Outstanding batch requests from step 3, decremented by MemberInfoDoneHandler.
     */
    int pendingBatches=0;

    @Override
    public final void checkParams() {
        if (!IMParamJudge.isGroupIDLegal(groupID)) {
        	DTLog.w("doneWithIMSDKError!");
            failInternal();
        } else {
        	groupIdValue=Long.parseLong(groupID);
            // Zero and negative ids are both rejected.
            if (groupIdValue <= 0) {
            	DTLog.w("doneWithIMSDKError!");
                failInternal();
            }else{
            	// Cleared only after the id passes, so a reused task starts step 1 without entries
            	// from an earlier run.
            	teamInfos.clear();
            }
        }
    }

    @Override
    public final void onPrepare() {
    }

    /**
     * 类初始化
     */
    public TeamInfoLoadTask(){
        stepCount=3;
    }

    @Override
    public final void runStep(int stepIndex) {
        switch(stepIndex){
            case 1:{
            	TeamGetInfoRequest cmd= new TeamGetInfoRequest();
                cmd.requestCallback = new TeamInfoFailHandler(TeamInfoLoadTask.this);
                cmd.responseListener = new TeamInfoDoneHandler(TeamInfoLoadTask.this);
                cmd.addTeamID(groupIdValue);
                cmd.send();
            }break;

            case 2:{
            	// The server returned no team, so the member request is skipped.
            	if(teamInfos.size()==0){
            		nextStep();
            	}else{
            		TeamGetMembersRequest cmd= new TeamGetMembersRequest();
                    cmd.requestCallback = new TeamMembersFailHandler(TeamInfoLoadTask.this);
                    cmd.responseListener = new TeamMembersDoneHandler(TeamInfoLoadTask.this);
                    cmd.teamID = groupIdValue;
                    cmd.send();
            	}
            }break;
            
            case 3:{
            	// Without any team info there is nothing to map, so the task completes here.
            	if(teamInfos.size()==0){
            		this.complete();
            	}else{
            		// Step 2 stored the member list on this first entry.
            		TeamInfo firstInfo=(TeamInfo) teamInfos.get(0);
            		ArrayList members = firstInfo.getMembers();
            		
            		//本地缺少CustomUserID的UID，向服务器请求
            		List lostUIDs = new ArrayList();
                	for(Long uid:(ArrayList<Long>)members){
                		// An empty custom user ID marks a UID with no local mapping.
                		if(IMUsersMgr.getInstance().getCustomUserID(uid).length()==0){
                			lostUIDs.add(uid);
                		}
                	}
                	
                	if(lostUIDs.size()==0){
                		this.complete();
                	}else{
                		List partitionedUIDs = partitionList(lostUIDs,100);
                        // Set before any send; each MemberInfoDoneHandler reply decrements it and
                        // the last one calls complete.
                        pendingBatches=partitionedUIDs.size();
                        
                        for(int index=0;index< partitionedUIDs.size();index++){
                        	List uids=(List)partitionedUIDs.get(index);
                        	
    	        		BatchCustomIdRequest cmd = new BatchCustomIdRequest();
    	                cmd.addProperty("cid");
    	                cmd.requestCallback = new MemberInfoFailHandler(TeamInfoLoadTask.this);
    	                cmd.responseListener = new MemberInfoDoneHandler(TeamInfoLoadTask.this);
    	                for(int i=0;i<uids.size();i++){
    	                	cmd.addUID((Long)uids.get(i));
    	                }
    	                cmd.send();
                        }
                	}
            	}
            }break;

        }
    }

    @Override
    public final void onFailed(String errorMsg){
    }

    @Override
    public final void onDone() {
    	//储存群信息
    	for(int index=0;index< teamInfos.size();index++){
    		TeamInfo teamInfo=(TeamInfo)teamInfos.get(index);
    		
    		// The local record is keyed by the team id.
    		IMPrivateTeamInfo _teamInfo= IMTeamsMgr.getInstance().getTeamInfo(teamInfo.getTeamId());
    		// TeamType.fromInt turns the numeric teamtype from the reply into the record's type.
    		_teamInfo.mTeamType = IMPrivateTeamInfo.TeamType.fromInt(teamInfo.getType());
    		_teamInfo.mTeamName = teamInfo.getName();
    		// Founder and owner both come from getOwnerUid, which holds the reply's "uid" field.
    		_teamInfo.mFounderUID = teamInfo.getOwnerUid();
    		_teamInfo.mOwnerUID = teamInfo.getOwnerUid();
    		_teamInfo.mCoreInfo = teamInfo.getDescription();
    		_teamInfo.mExInfo = teamInfo.getAnnouncement();
    		_teamInfo.mMaxCount = teamInfo.getCapacity();
    		
    		_teamInfo.setUIDList(teamInfo.getMembers());
    		
    		_teamInfo.saveFile();

    		// Each loaded team id is added to the user's list, which is saved once after the loop.
    		IMPrivateMyself.getInstance().addTeamID(teamInfo.getTeamId());
    		
    		DTNotificationCenter.getInstance().postNotification("TeamUpdated:"+teamInfo.getTeamId());
    	}
    	
    	IMPrivateMyself.getInstance().saveFile();
    }

}
