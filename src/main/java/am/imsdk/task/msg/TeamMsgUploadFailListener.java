package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;

/**
 * The file behind a team message could not be uploaded, so the send fails with the same reason.
 */
final class TeamMsgUploadFailListener implements BaseAction.FailedEndListener {
	private final SendTeamMsgWithFileTask task;

	TeamMsgUploadFailListener(SendTeamMsgWithFileTask task) {
		this.task = task;
	}

	@Override
	public final void onActionFailedEnd(String error) {
		// Fails the whole send with the upload's own error string, passed through unchanged.
		task.failWith(error);
	}
}
