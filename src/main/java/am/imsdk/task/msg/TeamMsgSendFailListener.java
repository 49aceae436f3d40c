package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;

/**
 * The team message could not be sent (step 2), so the send with its file fails with the same reason.
 */
final class TeamMsgSendFailListener implements BaseAction.FailedEndListener {
	private final SendTeamMsgWithFileTask task;

	TeamMsgSendFailListener(SendTeamMsgWithFileTask task) {
		this.task = task;
	}

	@Override
	public final void onActionFailedEnd(String error) {
		// Passes the inner action's error string through unchanged, so callers see the send's own
		// reason.
		task.failWith(error);
	}
}
