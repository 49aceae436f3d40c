/*
 * Sends one team message from the signed-in user in a single step. checkParams turns null content
 * into an empty string first. It then rejects a missing message or type, an illegal team ID, a
 * sender other than the signed-in user, content over 400 characters or a zero client send time.
 * Step 1 copies the team ID, content and type into a SendTeamMsgCommand and sends it, and the fail
 * and done listeners finish the task.
 */
package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;
import am.imsdk.command.push.SendTeamMsgCommand;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

public final class SendTeamMsgTask extends BaseAction {
	public IMTeamMsg teamMsg;

	public SendTeamMsgTask() {
		this.stepCount = 1;
	}

	@Override
	public final void checkParams() {
		if (this.teamMsg == null) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (this.teamMsg.mTeamMsgType == null) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (!IMParamJudge.isTeamIDLegal(this.teamMsg.mTeamID)) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (!IMParamJudge.isCustomUserIDLegal(this.teamMsg.mFromCustomUserID)) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (!this.teamMsg.mFromCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else {
			if (this.teamMsg.mContent == null) {
				this.teamMsg.mContent = "";
			}

			if (this.teamMsg.mContent.length() > 400) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
			} else if (this.teamMsg.mClientSendTime == 0L) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
			}
		}
	}

	@Override
	public final void runStep(int step) {
		switch (step) {

		case 1:
			// A zero team ID is rejected here too, in addition to the IMParamJudge check in
			// checkParams.
			if (this.teamMsg.mTeamID == 0L) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
				break;
			}

			SendTeamMsgCommand teamMessage = new SendTeamMsgCommand();
			teamMessage.teamID = this.teamMsg.mTeamID;
			teamMessage.content = this.teamMsg.mContent;
			teamMessage.msgType = this.teamMsg.mTeamMsgType;
			// Group system notices and Custom messages go out without push, and every other type
			// asks for push. For example, a Normal message gets needPush true, while
			// IMSDKGroupQuit gets false.
			if (this.teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupInfoUpdate && this.teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupNewUser
					&& this.teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupUserRemoved && this.teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupDeleted
					&& this.teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupQuit && this.teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.IMSDKGroupDeleted
					&& this.teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Custom) {
				teamMessage.needPush = true;
			} else {
				teamMessage.needPush = false;
			}

			teamMessage.requestCallback = new SendTeamMsgFailListener(this);
			teamMessage.responseListener = new SendTeamMsgDoneListener(this);
			teamMessage.send();
		}

	}
}
