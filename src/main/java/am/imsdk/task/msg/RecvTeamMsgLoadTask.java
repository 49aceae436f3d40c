/*
 * Turns received team-message JSON into an IMTeamMsg in two steps. checkParams requires the JSON,
 * an unset teamMsg and a readable, nonzero fromuid. Step 1 asks the base action to ensure a custom
 * user ID for that sender. Step 2 builds the message through IMTeamMsgsMgr and fails if the sender
 * ID on the message is not legal.
 */
package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecvTeamMsgLoadTask extends BaseAction {
	public JSONObject recvJson;
	public IMTeamMsg teamMsg;
	private long fromUid;

	public RecvTeamMsgLoadTask() {
		this.stepCount = 2;
	}

	@Override
	public final void checkParams() {
		if (this.recvJson == null) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else if (this.teamMsg != null) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		} else {
			try {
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
	public final void onDone() {

	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			this.ensureCustomUserID(this.fromUid);
			break;
		case 2:
			this.teamMsg = IMTeamMsgsMgr.getInstance().getRecvTeamMsg(this.recvJson);
			// A null message completes the task instead of failing it, unlike RecvUserMsgLoadTask,
			// so teamMsg can be null after completion.
			if (this.teamMsg == null) {
				this.complete();
				return;
			}

			if (!IMParamJudge.isCustomUserIDLegal(this.teamMsg.mFromCustomUserID)) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
				break;
			}

			this.complete();
		}
	}
}
