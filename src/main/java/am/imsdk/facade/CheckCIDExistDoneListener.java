package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.customerservice.CidExistCheckTask;

import imsdk.data.IMMyself;

/**
 * Reports whether the one checked custom user ID exists; a null listener is ignored.
 */
final class CheckCIDExistDoneListener implements BaseAction.DoneEndListener {
	private final IMMyself.OnCheckCIDExistActionListener listener;
	private final CidExistCheckTask task;

	CheckCIDExistDoneListener(IMMyself.OnCheckCIDExistActionListener listener, CidExistCheckTask task) {
		this.listener = listener;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// True when the task found at least one existing ID; an empty existCidList reports the
			// ID as not existing.
			listener.onSuccess(task.existCidList.size() > 0);
		}
	}
}
