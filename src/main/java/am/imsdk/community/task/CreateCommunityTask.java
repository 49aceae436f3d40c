/*
 * Creates a community as a two-step action. checkParams fails internally when commId is 0 or
 * commName is null or empty. Step 2 sends CommuCreateCommCmd, and on success
 * CreateCommunityDoneListener writes createdCommId before completing.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction;
import am.imsdk.command.commu.CommuCreateCommCmd;
import am.imsdk.t.DTLog;

public final class CreateCommunityTask extends BaseAction {

    // 传入的参数
    public long commId;        // 社区id
    /**
     * Not validated by checkParams, so 0 is sent as is.
     */
    public long ownerUid;     // 创建社区的用户id

    // 由此Task生成的参数
    public long createdCommId;     // 社区id

    // 传入的参数
    public String commName;        // 社区名字


    @Override
    public final void runStep(int currentStep) {
        switch (currentStep) {
            case 1:
                nextStep();
                break;
            case 2:
                CommuCreateCommCmd request = new CommuCreateCommCmd();
                // The command is filled crosswise: ownerUid goes into the command's commId and
                // this task's commId into topicId, so edits must keep that mapping.
                request.commId = ownerUid;
                request.topicId = commId;
                request.txt = commName;
                request.requestCallback = new CreateCommunityFailListener(this);
                request.responseListener = new CreateCommunityDoneListener(this);
                request.send();
                break;
			default:
				break;
        }
    }


    @Override
    public final void checkParams() {
        if (commId == 0 || commName == null || commName.length() == 0) {
            // 校验出错，失败
            DTLog.w("doneWithIMSDKError!");
            // Returns before stepCount is set, so the send step is never configured for invalid
            // input.
            this.failInternal();
            return;
        }

        stepCount = 2;
    }
}
