/*
 * Leaves a group in two steps. Step 1 sends a team-quit command for groupID with the uid from
 * getUid, answered by the TeamQuit handlers. Step 2 broadcasts a group-quit team message, answered
 * by the QuitMsg handlers. checkParams parses groupIdText into groupID and rejects illegal or zero
 * ids. onFailed and onDone are empty, so this class changes no local state itself.
 */
package am.imsdk.teamsync;

import am.imsdk.action.BaseAction;
import am.imsdk.command.push.SendTeamMsgCommand;
import am.imsdk.cmd.team.IMCmdTeamQuit;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

/**
 * 退出群的类
 * 
 *
 */
public final class GroupQuitTask extends BaseAction{
    private String groupIdText="";  //要退出的群id
    /**
     * Parsed from groupIdText in checkParams; runStep reads only this numeric value.
     */
    private long groupID;

    @Override
    public final void checkParams(){
        if(!IMParamJudge.isGroupIDLegal(groupIdText)){
        	DTLog.w("doneWithIMSDKError!");
            failInternal();
        }else{
        	// The parse runs only after isGroupIDLegal passes, since Long.parseLong throws on
        	// non-numeric text.
        	groupID = Long.parseLong(groupIdText);
            if(groupID == 0){
            	DTLog.w("doneWithIMSDKError!");
                failInternal();
            }
        }
    }

    @Override
    public final void onPrepare(){}

    /**
	 * 类初始化
	 */
    public GroupQuitTask(){
        stepCount=2;
    }

    @Override
    public final void runStep(int stepIndex){
        switch(stepIndex){
            case 1:{
            	IMCmdTeamQuit cmd= new IMCmdTeamQuit();
                cmd.requestCallback = new TeamQuitFailHandler(GroupQuitTask.this);
                cmd.responseListener = new TeamQuitDoneHandler(GroupQuitTask.this);
                cmd.teamID = groupID;
                cmd.uid = getUid();
                cmd.send();
            }break;

            case 2:{
            	// The quit notice goes out only as step 2, after the quit command's reply has
            	// moved the task on.
            	SendTeamMsgCommand pushcmd= new SendTeamMsgCommand();
                pushcmd.requestCallback = new QuitMsgFailHandler(GroupQuitTask.this);
                pushcmd.responseListener = new QuitMsgDoneHandler(GroupQuitTask.this);
                pushcmd.msgType = IMTeamMsg.TeamMsgType.IMSDKGroupQuit;
                pushcmd.teamID = groupID;
                pushcmd.send();
            }break;
        }
    }

    @Override
    public final void onFailed(String errorMsg){
    }

    @Override
    public final void onDone(){

    }

}
