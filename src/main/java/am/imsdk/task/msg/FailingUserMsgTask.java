/*
 * Fails with an internal error while checking its parameters on every run; its step method does
 * nothing.
 */
package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

public final class FailingUserMsgTask extends BaseAction {
	private IMUserMsg userMsg;

	@Override
	public final void checkParams() {
		DTLog.w("doneWithIMSDKError!");
		this.failInternal();
	}

	@Override
	public final void runStep(int step) {
	}
}
