package am.imsdk.community.task;

import am.imsdk.action.BaseAction.FailedListener;

import imsdk.data.community.IMCommunity;

/**
 * Sends a user-lookup failure of one like/dislike list to the listener, with code 1001.
 */
final class UserOptFailureCallback implements FailedListener {
	private final IMCommunity.OnGetUserInfoListListener listener;

	private UserOptListTask owner;

	UserOptFailureCallback(final UserOptListTask owner, final IMCommunity.OnGetUserInfoListListener listener) {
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
