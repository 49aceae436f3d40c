/*
 * Creates a group as a one-step action. checkParams validates groupName. Step 1 sends a
 * team-create command of type Group with that name, and the CreateGroup done and fail handlers
 * then finish the task. One instance is held in a static field: createInstance makes it, and
 * onDone and onFailed clear it so that a later creation can make a new one.
 */
package am.imsdk.teamsync;

import am.imsdk.action.BaseAction;
import am.imsdk.cmd.team.IMCmdTeamCreate;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.t.DTLog;

/**
 * 创建群的流程类
 * 
 *
 */
public final class CreateGroupTask extends BaseAction{
    public String groupName=""; //群名
    public long teamID;

    private static CreateGroupTask instance;
    public static CreateGroupTask getInstance(){
        return instance;
    }

    /**
     * If an instance already exists, this only logs an error and keeps it; callers then fetch it
     * with getInstance.
     */
    public static void createInstance(){
        if(instance!=null){
        	DTLog.e("sSingleton != null");
            return ;
        }else{
            synchronized(CreateGroupTask.class){
                instance = new CreateGroupTask();
            }
        }
    }

    private CreateGroupTask() {
        // Matches the single case in runStep.
        stepCount=1;
    }

    @Override
    public final void runStep(int stepIndex) {
        switch(stepIndex){
            case 1:{
            	IMCmdTeamCreate cmd= new IMCmdTeamCreate();
                // Both handlers get this task so the done handler can write teamID and either
                // handler can end the task.
                cmd.requestCallback = new CreateGroupFailHandler(CreateGroupTask.this);
                cmd.responseListener = new CreateGroupDoneHandler(CreateGroupTask.this);
                cmd.teamType = IMPrivateTeamInfo.TeamType.Group;
                cmd.teamName = groupName;
                cmd.send();
            }break;
        }
    }

    @Override
    public final void onFailed(String errorMsg) {
        // The static field is cleared before the base handling so a new instance can be created
        // once this one has failed.
        instance = null;
        super.onFailed(errorMsg);
    }

    @Override
    public final void onDone() {
        instance = null;
        super.onDone();
    }

    @Override
    public final void checkParams() {
        if(!IMParamJudge.isGroupNameLegal(groupName)){
        	DTLog.w("doneWithIMSDKError!");
            failInternal();
        }
    }
}
