/*
 * Refreshes one group's member list from the server. Step 1 requests the members;
 * MemberSyncRecvHandler fills memberUIDs and calls nextStep. Step 2 gathers members with no local
 * custom user ID and looks them up in batches of up to 100. MemberBatchDoneHandler counts replies
 * down in pendingBatches and completes the task after the last one. onDone stores memberUIDs as
 * the team's member list, posts GroupMemberUpdated and reports startTime to successListener.
 * onFailed gives failureListener the start time and an error code.
 */
package am.imsdk.teamsync;

import am.imsdk.action.BaseAction;
import am.imsdk.command.team.TeamGetMembersRequest;
import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.group.Code;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责向服务器获取群成员并初始化内存模型的类
 * 
 *
 */
public final class GroupMemberSyncTask extends BaseAction{
    public interface OnSuccessListener {
        void onSuccess(long aIMSyncTaskTimeStamp);
    }

    public interface OnFailureListener {
        void onFailure(long aIMSyncTaskTimeStamp, int errorCode);
    }

    public String groupID; // 要刷新的群ID

    public OnSuccessListener successListener;
    public OnFailureListener failureListener;

    /**
     * Numeric form of groupID, set in checkParams and used by every request and by onDone.
     */
    private long groupIdValue;
    
    //群成员列表
    ArrayList memberUIDs=new ArrayList();
    
    /**
     * Outstanding custom-ID batch requests; written here and decremented by
     * MemberBatchDoneHandler.
     */
    int pendingBatches=0;

    @Override
    public final void checkParams() {
        if (!IMParamJudge.isGroupIDLegal(groupID)) {
        	DTLog.w("doneWithIMSDKError!");
            failInternal();
        } else {
        	// Long.parseLong throws NumberFormatException on non-numeric text, so it runs only
        	// after isGroupIDLegal passes; an id of 0 is still rejected.
        	groupIdValue=Long.parseLong(groupID);
            if (groupIdValue == 0) {
            	DTLog.w("doneWithIMSDKError!");
                failInternal();
            }
        }
    }

    @Override
    public final void onPrepare() {
    }

    /**
     * 类初始化
     */
    public GroupMemberSyncTask() {
        stepCount = 2;
    }

    @Override
    public final void runStep(int stepIndex) {
        switch (stepIndex) {
            case 1:
            {
            	TeamGetMembersRequest cmd= new TeamGetMembersRequest();
                cmd.teamID = groupIdValue;
                cmd.requestCallback = new MemberSyncFailHandler(GroupMemberSyncTask.this);
                cmd.responseListener = new MemberSyncRecvHandler(GroupMemberSyncTask.this);
                cmd.send();
            }
            break;

            case 2:
            {
            	//刷新时，尝试mapping，依然缺少的，请求服务器
            	List lostUIDs = new ArrayList();
            	// memberUIDs was filled in step 1 by MemberSyncRecvHandler with boxed longs.
            	for(Long uid:(ArrayList<Long>)memberUIDs){
            		// An empty custom user ID means the UID has no local mapping yet.
            		if(IMUsersMgr.getInstance().getCustomUserID(uid).length()<=0){
            			lostUIDs.add(uid);
            		}
            	}
            	
            	// With every member already mapped, no batch request is sent and nextStep is
            	// called directly.
            	if(lostUIDs.size()==0){
            		nextStep();
            	}else{
            		List partitionedUIDs = partitionList(lostUIDs,100);
                    // The count is set before any request is sent, so no reply can decrement it
                    // before it holds the full batch count.
                    pendingBatches=partitionedUIDs.size();
                    
                    for(int index=0;index< partitionedUIDs.size();index++){
                    	List uids=(List)partitionedUIDs.get(index);
                    	
		        		BatchCustomIdRequest cmd = new BatchCustomIdRequest();
		                cmd.addProperty("cid");
		                cmd.requestCallback = new MemberBatchFailHandler(GroupMemberSyncTask.this);
		                cmd.responseListener = new MemberBatchDoneHandler(GroupMemberSyncTask.this);
		                for(int i=0;i<uids.size();i++){
		                	cmd.addUID((Long)uids.get(i));
		                }
		                cmd.send();
                    }
            	}
            }
            break;

        }
    }

    @Override
    public final void onFailed(String errorMsg) {
        if (failureListener != null) {
            // Code.getErrCodeByErrMsg turns the failure message into the numeric code the listener
            // receives.
            failureListener.onFailure(startTime, Code.getErrCodeByErrMsg(errorMsg));
        }
    }

    @Override
    public final void onDone() {
    	// clear and then setUIDList replace the stored record's members with the fresh list before
    	// it is saved.
    	IMPrivateTeamInfo teamInfo= IMTeamsMgr.getInstance().getTeamInfo(groupIdValue);
    	teamInfo.clear();
    	teamInfo.setUIDList(memberUIDs);
    	teamInfo.saveFile();
    	
        DTNotificationCenter.getInstance().postNotification("GroupMemberUpdated:"+groupIdValue);

        if (successListener != null) {
            successListener.onSuccess(startTime);
        }
    }

}
