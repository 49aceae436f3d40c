package am.imsdk.community.task;

import am.imsdk.action.BaseAction.FailedListener;

import imsdk.data.community.IMCommunity;

/**
 * Sends a user-lookup failure of a batch like/dislike list to the listener, with code 1001.
 */
final class UserOptBatchFailureCallback implements FailedListener {
	private final IMCommunity.OnGetBatchUserInfoListListener listener;

	private UserOptListTask owner;

	UserOptBatchFailureCallback(final UserOptListTask owner, final IMCommunity.OnGetBatchUserInfoListListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void onActionFailed(final String errorMsg) {
		if (listener != null) {
			// The lookup's error text is passed on unchanged, with code 1001.
			listener.onFailure(1001, errorMsg);
		}
	}
}
