/*
 * Deletes a topic or community as a two-step action. Step 2 sends CommuDeleteCmd with targetId and
 * actionType. A CommunityRequests instance bound to this task is the failure callback and reports
 * one generic message, while TopicActionDoneListener completes the task on success.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;
import am.imsdk.command.commu.CommuDeleteCmd;

public final class TopicActionTask extends BaseAction {

    public int actionType;
    public long targetId;  // 话题id或者社区id


    @Override
    public final void runStep(int currentStep) {
        switch (currentStep) {
            case 1:
                nextStep();
                break;
            case 2:
                CommuDeleteCmd request = new CommuDeleteCmd();
                request.destId = targetId;
                request.destType = actionType;
                request.requestCallback = new CommunityRequests(this);
                request.responseListener = new TopicActionDoneListener(this);
                request.send();
                break;
			default:
				break;
        }
    }


    @Override
    public final void checkParams() {
        stepCount = 2;
    }
}
