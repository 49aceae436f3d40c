package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;

/**
 * The message could not be sent (step 2), so the sender fails with the same reason.
 */
final class UploadFailCallback implements BaseAction.FailedListener {
	private final UserMsgSender sender;

	UploadFailCallback(UserMsgSender sender) {
		this.sender = sender;
	}

	@Override
	public final void onActionFailed(String error) {
		sender.failWith(error);
	}
}
