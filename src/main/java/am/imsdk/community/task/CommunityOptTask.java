/*
 * Sends a community cancel command as a two-step action. Step 1 advances at once. Step 2 sends
 * CommuOptCancelCmd with commId, actionType and extra, with listeners that complete or fail this
 * task. checkParams checks no fields.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;
import am.imsdk.command.commu.CommuOptCancelCmd;

public final class CommunityOptTask extends BaseAction {

    public int actionType = 0;
    public int extra = 0;
    public long commId = 0;  // 话题id或者评论id


    @Override
    public final void runStep(int currentStep) {
        switch (currentStep) {
            case 1:
                nextStep();
                break;
            case 2:
                CommuOptCancelCmd request = new CommuOptCancelCmd();
                request.destId = commId;
                request.destType = actionType;
                // Unlike CommunityActionTask, extra goes into the command's ntype field, not
                // optType.
                request.ntype = extra;
                request.requestCallback = new CommunityOptFailListener(this);
                request.responseListener = new CommunityOptDoneListener(this);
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
