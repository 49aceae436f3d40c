package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.community.task.CreateTopicTask;

import imsdk.data.IMMyself;

/**
 * Gives the topic id from the server's reply to the result listener; a null listener is ignored.
 */
final class PostImagesDoneListener implements BaseAction.DoneEndListener {
	private final IMMyself.OnActionResultListener listener;
	private final CreateTopicTask task;

	PostImagesDoneListener(IMMyself.OnActionResultListener listener, CreateTopicTask task) {
		this.listener = listener;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// topicId is read only after the task ends and is the single success value.
			listener.onSuccess(task.topicId);
		}
	}
}
