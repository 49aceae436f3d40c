package am.imsdk.task.msg;

import am.imsdk.action.BaseAction;

/**
 * The message went out (step 2), so the sender is done.
 */
final class UserMsgSendDoneListener implements BaseAction.DoneEndListener {
	private final UserMsgSender sender;

	UserMsgSendDoneListener(UserMsgSender sender) {
		this.sender = sender;
	}

	@Override
	public final void onActionDoneEnd() {
		// Runs when the inner send action ends; the sender completes with it.
		sender.complete();
	}
}
