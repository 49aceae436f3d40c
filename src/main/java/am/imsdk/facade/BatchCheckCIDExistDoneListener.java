package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.customerservice.CidExistCheckTask;

import imsdk.data.IMMyself;

/**
 * Hands the custom user IDs that exist to the listener; a null listener is ignored.
 */
final class BatchCheckCIDExistDoneListener implements BaseAction.DoneEndListener {
	private final IMMyself.OnBatchCheckCIDExistActionListener listener;
	private final CidExistCheckTask task;

	BatchCheckCIDExistDoneListener(IMMyself.OnBatchCheckCIDExistActionListener listener, CidExistCheckTask task) {
		this.listener = listener;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// existCidList is read when the task ends, so it holds the task's final result.
			listener.onSuccess(task.existCidList);
		}
	}
}
