/*
 * Dissolves a group in two steps. Step 1 reads the locally held member list. If the current user
 * is the only member, it moves straight on. Otherwise it broadcasts a group-deleted team message
 * and waits for GroupDeleteDoneHandler. Step 2 sends the team-delete command, which the TeamDelete
 * handlers answer. onDone then removes the group from the user's team list and from the
 * recent-groups list, saves both and posts TeamUpdated.
 */
package am.imsdk.teamsync;

import am.imsdk.action.BaseAction;
import am.imsdk.command.push.SendTeamMsgCommand;
import am.imsdk.cmd.team.IMCmdTeamDelete;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;

/**
 * 负责解散一个群的类
 * 
 *
 */
public final class GroupDeleteTask extends BaseAction{
    public long groupID;

    @Override
    public final void checkParams(){
        // Ids of zero or below fail at once. The group info must also have been initialised,
        // because step 1 reads its member list.
        if(groupID<=0){
        	DTLog.w("doneWithIMSDKError!");
            failInternal();
        }else if(!IMPrivateMyself.getInstance().getGroupInfoInitedInFact()){
        	DTLog.w("doneWithIMSDKError!");
            failInternal();
        }
    }

    /**
     * 类初始化
     */
    public GroupDeleteTask(){
        stepCount=2;
    }

    @Override
    public final void runStep(int stepIndex) {
        switch(stepIndex){
            case 1:{
            	IMGroupInfo groupInfo= IMTeamsMgr.getInstance().getGroupInfo(groupID);
            	// An empty member list counts as an error. With exactly one member, that member's
            	// custom id must be legal and equal the current user's, e.g. a list of ["u1"]
            	// while logged in as "u1" skips the broadcast.
            	if(groupInfo.getMemberList().size()<=0){
            		DTLog.w("doneWithIMSDKError!");
                	failInternal();
                }else if(groupInfo.getMemberList().size()==1){
                	String memberID=(String)groupInfo.getMemberList().get(0);
                    if(!IMParamJudge.isCustomUserIDLegal(memberID)){
                    	DTLog.w("doneWithIMSDKError!");
                    	failInternal();
                    }else if(!memberID.equals(IMMyself.getCustomUserID())){
                    	DTLog.w("doneWithIMSDKError!");
                    	failInternal();
                    }else{
                    	nextStep();
                    }
                }else{
                	//非自己
                	SendTeamMsgCommand pushcmd= new SendTeamMsgCommand();
                    // Other members are told of the deletion before the team-delete command is
                    // sent; the reply to this message is what advances to step 2.
                    pushcmd.requestCallback = new GroupDeleteFailHandler(GroupDeleteTask.this);
                    pushcmd.responseListener = new GroupDeleteDoneHandler(GroupDeleteTask.this);
                    pushcmd.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupDeleted;
                    pushcmd.teamID = groupID;
                    pushcmd.send();
                }
            }break;

            // Reached from either branch of step 1; TeamDeleteDoneHandler calls nextStep once the
            // server confirms the deletion.
            case 2:{
            	IMCmdTeamDelete cmd= new IMCmdTeamDelete();
                cmd.requestCallback = new TeamDeleteFailHandler(GroupDeleteTask.this);
                cmd.responseListener = new TeamDeleteDoneHandler(GroupDeleteTask.this);
                cmd.teamID = groupID;
                cmd.send();
            }break;
        }
    }

    /**
     * The owner's own delete notice is not dispatched back to it, so the local lists are updated
     * here.
     */
    @Override
    public final void onDone(){
        // Each list is saved right after its change so that both removals are written to file.
        IMPrivateMyself.getInstance().removeTeam(groupID);
        IMPrivateMyself.getInstance().saveFile();
        IMPrivateRecentGroups.getInstance().remove(String.valueOf(groupID));
        IMPrivateRecentGroups.getInstance().saveFile();
        DTNotificationCenter.getInstance().postNotification("TeamUpdated:"+groupID);
    }

}
