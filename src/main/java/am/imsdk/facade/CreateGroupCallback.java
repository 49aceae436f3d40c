package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.teamsync.CreateGroupTask;

import imsdk.data.IMMyself;

/**
 * Hands the new group's ID to the caller once the create task is done.
 */
final class CreateGroupCallback implements BaseAction.DoneEndListener {
	private final CreateGroupTask task;
	private final IMMyself.OnActionResultListener listener;

	CreateGroupCallback(CreateGroupTask task, IMMyself.OnActionResultListener listener) {
		this.task = task;
		this.listener = listener;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// teamID is numeric on the task; the caller gets its decimal string, the same form
			// GroupDeletedObserver reports.
			listener.onSuccess(String.valueOf(task.teamID));
		}
	}
}
