/*
 * DynamicTopicsTask uses this as the done listener of the poster lookup. It holds the page's
 * topics, the lookup task and the last-page flag, and when the lookup ends it passes the topics,
 * joined with the lookup's userInfoMap, to the listener.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction.DoneEndListener;
import am.imsdk.community.parse.CommunityJson;

import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

/**
 * Attaches the poster records once the lookup finishes, then reports the page and whether it is
 * the last.
 */
final class DynamicTopicsFiller implements DoneEndListener {
	private final List<CMTopicInfo> topics;
	private final UserInfoLoadTask batch;
	private final IMCommunity.OnGetDynamicTopicsListener listener;
	private final boolean isLast;

	DynamicTopicsFiller(final List<CMTopicInfo> topics, final UserInfoLoadTask batch,
			final IMCommunity.OnGetDynamicTopicsListener listener, final boolean isLast) {
		this.topics = topics;
		this.batch = batch;
		this.listener = listener;
		this.isLast = isLast;
	}

	@Override
	public void onActionDoneEnd() {
		// batch.userInfoMap is read now, after the lookup has ended, not when the filler was made.
		if (listener != null) {
			listener.onSuccess(CommunityJson.attachTopicCreators(topics, batch.userInfoMap), isLast);
		}
	}
}
