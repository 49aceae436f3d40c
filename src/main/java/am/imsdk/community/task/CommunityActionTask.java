/*
 * Sends one community operation as a two-step action. Step 1 advances at once. Step 2 builds a
 * CommuOptCmd from commId, actionType and extra, attaches fail and done listeners bound to this
 * task, and sends it. checkParams sets two steps and checks no fields.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;
import am.imsdk.command.commu.CommuOptCmd;

public final class CommunityActionTask extends BaseAction {

    /**
     * Sent as destType; CommunityFailListener also reads it to word the error for code 111.
     */
    public int actionType = 0; // 0是社区，1是话题
    public int extra = 0;
    public long commId = 0;  // 帖子ID或者评论ID


    @Override
    public final void runStep(int currentStep) {
        switch (currentStep) {
            case 1:
                nextStep();
                break;
            case 2:
                CommuOptCmd request = new CommuOptCmd();
                request.destId = commId;
                request.destType = actionType;
                // extra carries the operation kind and goes into optType.
                request.optType = extra;
                request.requestCallback = new CommunityFailListener(this);
                request.responseListener = new CommunityDoneListener(this);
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
