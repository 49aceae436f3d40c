/*
 * Reports a failed creator lookup for a topic info request, with code 1001 and the lookup's error
 * message. The report goes to whichever listener topicMode selects. TopicInfoTask sets it as the
 * failedListener of its UserInfoLoadTask.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction.FailedListener;

import imsdk.data.community.IMCommunity;

final class TopicFailureCallback implements FailedListener {
	private final boolean topicMode;

	private final IMCommunity.OnGetTopicInfoListListener listListener;
	private final IMCommunity.OnGetTopicInfoListener singleListener;

	private TopicInfoTask owner;

	TopicFailureCallback(final TopicInfoTask owner,
			final boolean topicMode, final IMCommunity.OnGetTopicInfoListListener listListener,
			final IMCommunity.OnGetTopicInfoListener singleListener) {
		super();

		this.topicMode = topicMode;

		this.listListener = listListener;
		this.singleListener = singleListener;
	}

	@Override
	public void onActionFailed(final String errorMsg) {

		if (topicMode) {
			if (listListener != null) {
				// Code 1001 marks a failed user lookup, separate from the 1002 that TopicInfoTask
				// reports for a failed HTTP request.
				listListener.onFailure(1001, errorMsg);
			}
		}
		else {
			if (singleListener != null) {
				singleListener.onFailure(1001, errorMsg);
			}
		}
	}
}
