/*
 * Turns received user-message JSON into an IMUserMsg in two steps. checkParams requires the JSON,
 * no preset userMsg and a nonzero fromuid. Step 1 asks the base action to ensure a custom user ID
 * for that sender. Step 2 builds the message through IMUserMsgsMgr. The task fails if no message
 * comes back or its sender ID is not legal, and completes otherwise.
 */
package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecvUserMsgLoadTask extends BaseAction {
	public JSONObject recvJson;
	public IMUserMsg userMsg;
	private long fromUid;

	public RecvUserMsgLoadTask() {
		this.stepCount = 2;
	}

	@Override
	public final void checkParams() {
		if (this.recvJson == null) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (this.userMsg != null) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else {
			try {
				// getLong throws JSONException when fromuid is missing or not a number, and that
				// fails the task here.
				this.fromUid = this.recvJson.getLong("fromuid");
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
				return;
			}

			if (this.fromUid == 0L) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
			}
		}
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			DTLog.d("===mFromUID:" + this.fromUid);
			this.ensureCustomUserID(this.fromUid);
			break;
		case 2:
			this.userMsg = IMUserMsgsMgr.getInstance().getRecvUserMsg(this.recvJson);
			if (this.userMsg == null) {
				DTLog.w("doneWithIMSDKError! mUserMsg == null,mRecvJsonObject:" + this.recvJson);
				this.failInternal();
				return;
			}

			if (!IMParamJudge.isCustomUserIDLegal(this.userMsg.mFromCustomUserID)) {
				DTLog.w("doneWithIMSDKError! " + IMParamJudge.getLastError());
				this.failInternal();
				break;
			}

			this.complete();
		}
	}
}
