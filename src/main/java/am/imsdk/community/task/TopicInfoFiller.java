/*
 * Completes a topic info request once the creator lookups end. CommunityJson.attachTopicCreators
 * joins the topics with the lookup task's userInfoMap. The joined list then goes whole to the list
 * listener, or, when topicMode is false, only its first element goes to the single listener.
 */
package am.imsdk.community.task;

import am.imsdk.action.BaseAction.DoneEndListener;
import am.imsdk.community.parse.CommunityJson;

import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

final class TopicInfoFiller implements DoneEndListener {
	private final List<CMTopicInfo> topics;
	private final UserInfoLoadTask batch;
	private final boolean topicMode;

	private final IMCommunity.OnGetTopicInfoListListener listListener;
	private final IMCommunity.OnGetTopicInfoListener singleListener;

	private TopicInfoTask owner;

	TopicInfoFiller(final TopicInfoTask owner, final List<CMTopicInfo> topics,
			final UserInfoLoadTask batch, final boolean topicMode, final IMCommunity.OnGetTopicInfoListListener listListener,
			final IMCommunity.OnGetTopicInfoListener singleListener) {
		super();

		this.topics = topics;
		this.batch = batch;
		this.topicMode = topicMode;

		this.listListener = listListener;
		this.singleListener = singleListener;
	}

	@Override
	public void onActionDoneEnd() {
		// The lookup map belongs to the same UserInfoLoadTask that TopicInfoTask wired to this
		// filler.
		List<CMTopicInfo> list = CommunityJson.attachTopicCreators(topics, batch.userInfoMap);

		if (topicMode) {
			if (listListener != null) {
				listListener.onSuccess(list);
			}
		}
		else {
			if (singleListener != null) {
				// Single mode reports only the first element of the joined list.
				singleListener.onSuccess(list.get(0));
			}
		}
	}
}
