package am.imsdk.command.push;

import am.imsdk.action.BaseAction;
import am.imsdk.task.msg.RecvTeamMsgLoadTask;

/**
 * Hands a pushed team message to the dispatcher once its sender is known.
 */
final class RecvTeamMsgDoneEndListener implements BaseAction.DoneEndListener {
	private final TeamMsgDispatcher receiver;
	private final RecvTeamMsgLoadTask task;

	RecvTeamMsgDoneEndListener(TeamMsgDispatcher receiver, RecvTeamMsgLoadTask task) {
		this.receiver = receiver;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		// With no teamMsg from the load, nothing is dispatched or acked here.
		if (task.teamMsg != null) {
			receiver.dispatchTeamMsg(task.teamMsg);
		}
	}
}
