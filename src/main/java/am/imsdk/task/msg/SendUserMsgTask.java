/*
 * Sends one message from the signed-in user to another user in two steps. checkParams turns null
 * content into an empty string first. It then requires legal sender and recipient IDs, a sender
 * equal to the signed-in user, content of at most 400 characters and a nonzero client send time.
 * Step 1 asks the base action to look up the recipient's uid. Step 2 resolves that uid and sends a
 * SendUserMsgCommand, whose listeners finish the task.
 */
package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;
import am.imsdk.command.push.SendUserMsgCommand;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

public final class SendUserMsgTask extends BaseAction {
	public IMUserMsg userMsg;

	public SendUserMsgTask() {
		this.stepCount = 2;
	}

	@Override
	public final void checkParams() {
		if (this.userMsg == null) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (!IMParamJudge.isCustomUserIDLegal(this.userMsg.mToCustomUserID)) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (!IMParamJudge.isCustomUserIDLegal(this.userMsg.mFromCustomUserID)) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (!this.userMsg.mFromCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else {
			if (this.userMsg.mContent == null) {
				this.userMsg.mContent = "";
			}

			if (this.userMsg.mContent.length() > 400) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
			} else if (this.userMsg.mClientSendTime == 0L) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
			}
		}
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			this.lookupUid(this.userMsg.mToCustomUserID);
			break;
		case 2:
			// customer service first, then service numbers, then ordinary users
			long uid = IMCustomerServiceMgr.getInstance().getUID(this.userMsg.mToCustomUserID);
			// A zero uid means that manager has no entry for the ID. A recipient found in none of
			// the three managers fails the task.
			if (uid == 0L)
				uid = IMServiceNumberMgr.getInstance().getUID(this.userMsg.mToCustomUserID);
			if (uid == 0L)
				uid = IMUsersMgr.getInstance().getUID(this.userMsg.mToCustomUserID);

			if (uid == 0L) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
			} else {
				SendUserMsgCommand sendCommand = new SendUserMsgCommand();
				sendCommand.uid = uid;
				sendCommand.content = this.userMsg.mContent;
				sendCommand.msgType = this.userMsg.mUserMsgType;
				// Only blacklist notices are sent without push; every other message type asks for
				// push.
				if (userMsg.mUserMsgType == IMUserMsg.UserMsgType.IMSDKBlacklist)
					sendCommand.needPush = false;
				else
					sendCommand.needPush = true;

				sendCommand.requestCallback = new SendUserMsgFailListener(this);
				sendCommand.responseListener = new SendUserMsgDoneListener(this);
				sendCommand.send();
			}
		}
	}
}
