/*
 * Fetches the exinfo property of a user known only by a custom user ID, in two steps. Step 1 asks
 * the base action to look up the uid for that ID. Step 2 reads the uid from IMUsersMgr and sends a
 * batch request for exinfo for that single uid, with the fail and done listeners finishing the
 * task.
 */
package am.imsdk.action;

import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

public final class QueryUserExInfoTask extends BaseAction {
	public String customUserID;
	private long userUid;

	public QueryUserExInfoTask() {
		this.stepCount = 2;
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1:
			this.lookupUid(this.customUserID);
			break;
		case 2:
			this.userUid = IMUsersMgr.getInstance().getUID(this.customUserID);
			// A uid of 0 means IMUsersMgr holds no uid for the ID, so no request is sent and the
			// task fails.
			if (this.userUid == 0L) {
				DTLog.w("doneWithIMSDKError!");
				this.failInternal();
				break;
			}

			BatchCustomIdRequest request = new BatchCustomIdRequest();
			request.addUID(this.userUid);
			request.addProperty("exinfo");
			request.requestCallback = new ExInfoFailListener(this);
			request.responseListener = new ExInfoDoneListener(this);
			request.send();
		}
	}

	@Override
	public final void checkParams() {
		if (!IMParamJudge.isCustomUserIDLegal(this.customUserID)) {
			DTLog.w("doneWithIMSDKError!");
			this.failInternal();
		}
	}
}
