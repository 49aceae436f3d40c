package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.community.task.CreateCommunityTask;

import imsdk.data.IMMyself;

/**
 * Gives the created comment's id to the result listener; a null listener is ignored.
 */
final class PostContentDoneListener implements BaseAction.DoneEndListener {
	private final IMMyself.OnActionResultListener listener;
	private final CreateCommunityTask task;

	PostContentDoneListener(IMMyself.OnActionResultListener listener, CreateCommunityTask task) {
		this.listener = listener;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// createdCommId is read only now, after the task ends, so it holds what the task
			// stored.
			listener.onSuccess(task.createdCommId);
		}
	}
}
