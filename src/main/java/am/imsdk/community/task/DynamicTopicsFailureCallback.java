package am.imsdk.community.task;

import am.imsdk.action.BaseAction.FailedListener;

import imsdk.data.community.IMCommunity;

/**
 * Sends a poster-lookup failure of a topic list to the listener, with code 1001.
 */
final class DynamicTopicsFailureCallback implements FailedListener {
	private final IMCommunity.OnGetDynamicTopicsListener listener;

	DynamicTopicsFailureCallback(final IMCommunity.OnGetDynamicTopicsListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActionFailed(final String errorMsg) {
		if (listener != null) {
			// Code 1001 marks a failed poster lookup, unlike 1002 for a failed HTTP call.
			listener.onFailure(1001, errorMsg);
		}
	}
}
