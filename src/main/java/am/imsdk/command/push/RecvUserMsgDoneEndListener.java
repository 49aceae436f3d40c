package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.task.msg.RecvUserMsgLoadTask;

/**
 * Dispatches the received message once its sender's custom user id is known.
 */
final class RecvUserMsgDoneEndListener implements BaseAction.DoneEndListener {
	private final PushImUserMsg receiver;
	private final RecvUserMsgLoadTask task;

	RecvUserMsgDoneEndListener(PushImUserMsg receiver, RecvUserMsgLoadTask task) {
		this.receiver = receiver;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		// With no userMsg from the load, nothing is dispatched or acked here.
		if (task.userMsg != null) {
			receiver.dispatchUserMsg(task.userMsg);
		}
	}
}
