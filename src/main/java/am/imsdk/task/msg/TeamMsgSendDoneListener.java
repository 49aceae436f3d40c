package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;

/**
 * The team message went out (step 2), so the send with its file is done.
 */
final class TeamMsgSendDoneListener implements BaseAction.DoneEndListener {
	private final SendTeamMsgWithFileTask task;

	TeamMsgSendDoneListener(SendTeamMsgWithFileTask task) {
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		// Runs when the inner send action ends; the outer task completes with it.
		task.complete();
	}
}
