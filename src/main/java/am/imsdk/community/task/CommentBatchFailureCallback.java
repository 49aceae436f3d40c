package am.imsdk.community.task;

import am.imsdk.action.BaseAction.FailedListener;

import imsdk.data.community.IMCommunity;

/**
 * Sends a commenter-lookup failure of a batch comment list to the listener, with code 1001.
 */
final class CommentBatchFailureCallback implements FailedListener {
	private final IMCommunity.OnGetBatchCommInfoListListener listener;

	private CommentListTask owner;

	CommentBatchFailureCallback(final CommentListTask owner, final IMCommunity.OnGetBatchCommInfoListListener listener) {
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
