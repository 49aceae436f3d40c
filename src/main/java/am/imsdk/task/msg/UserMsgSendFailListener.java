package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;

/**
 * The message could not be sent (step 2), so the sender fails with the same reason.
 */
final class UserMsgSendFailListener implements BaseAction.FailedListener {
	private final UserMsgSender sender;

	UserMsgSendFailListener(UserMsgSender sender) {
		this.sender = sender;
	}

	@Override
	public final void onActionFailed(String error) {
		// Passes the inner action's error string through unchanged to the sender.
		sender.failWith(error);
	}
}
