package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;

/**
 * A failed upload of the message's file fails the sender with the same reason.
 */
final class UserMsgUploadFailListener implements BaseAction.FailedListener {
	private final UserMsgSender sender;

	UserMsgUploadFailListener(UserMsgSender sender) {
		this.sender = sender;
	}

	@Override
	public final void onActionFailed(String error) {
		// Fails the sender with the upload's own error string, passed through unchanged.
		sender.failWith(error);
	}
}
