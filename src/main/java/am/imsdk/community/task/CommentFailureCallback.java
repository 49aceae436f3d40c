package am.imsdk.community.task;

import am.imsdk.action.BaseAction.FailedListener;

import imsdk.data.community.IMCommunity;

/**
 * Sends a commenter-lookup failure of one topic's comment list to the listener, with code 1001.
 */
final class CommentFailureCallback implements FailedListener {
	private final IMCommunity.OnGetCommInfoListListener listener;

	private CommentListTask owner;

	CommentFailureCallback(final CommentListTask owner, final IMCommunity.OnGetCommInfoListListener listener) {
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
