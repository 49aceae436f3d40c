/*
 * Fetches topic info over HTTP and adds each topic poster's user info before answering. The
 * request runs in doInBackground, and the response is handled on the UI thread in onPostExecute.
 * topicMode decides whether the list listener receives all topics or the single listener receives
 * one, and it also routes every failure and empty result. After parsing, the final success or
 * failure comes from TopicInfoFiller or TopicFailureCallback, which are both wired to one
 * UserInfoLoadTask.
 */
package am.imsdk.community.task;

import am.imsdk.http.HttpCacheEntry;
import am.imsdk.http.HttpUtils;
import am.imsdk.community.parse.CommunityJson;
import am.imsdk.t.DTLog;
import am.imsdk.http.HttpRequest;

import android.os.AsyncTask;

import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

import org.json.JSONObject;

final class TopicInfoTask extends AsyncTask<String, Void, String> {
	/**
	 * When true, the answer goes through listListener as a list. When false, it goes through
	 * singleListener as one topic.
	 */
	private final boolean topicMode;
	private final IMCommunity.OnGetTopicInfoListListener listListener;
	private final IMCommunity.OnGetTopicInfoListener singleListener;

	TopicInfoTask(final boolean topicMode, final IMCommunity.OnGetTopicInfoListListener listListener,
			final IMCommunity.OnGetTopicInfoListener singleListener) {
		super();
		this.topicMode = topicMode;
		this.listListener = listListener;
		this.singleListener = singleListener;
	}

	/**
	 * args[0] is the URL and args[1] the body. Only status 200 returns the response text.
	 */
	private static String postJson(String... args) {
		String strUrl = args[0];
		String jsonEntity = args[1];

		HttpRequest request = new HttpRequest(strUrl);
		request.setHeader(
				"Content-Type", "application/json");
		request.setBody(jsonEntity);
		HttpCacheEntry resp = HttpUtils.execute(request);

		if (null != resp && resp.getStatusCode() == 200) {
			DTLog.d("getTopicInfo code: " + resp.getStatusCode() + " resp:" + resp.getBody());
			return resp.getBody();
		}

		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		return TopicInfoTask.postJson(params);
	}

	/**
	 * A null respData is a failed request, reported as 1002. A parse that yields no topics is a
	 * success with null. Otherwise the user lookup decides the answer.
	 */
	private void handleResponse(final String respData) {
		if (null != respData) {

			JSONObject alljo = CommunityJson.parseToJSONObject(respData);
			List<CMTopicInfo> topics = CommunityJson.parseTopicInfos(alljo);

			System.gc();

			if (topics != null && topics.size() != 0) {
				// Collects each topic poster's uid so that one task loads all of them.
				UserInfoLoadTask topicCreatorTask = new UserInfoLoadTask();

				// 发帖人的id
				for (int i = 0; i < topics.size(); i++) {
					topicCreatorTask.fetchUserInfo(topics.get(i).getUid());
				}

				// Set before start: the lookup gets 30 seconds, and its outcome is answered by the
				// two callbacks built from the same mode and listeners.
				topicCreatorTask.timeoutSeconds = 30;
				topicCreatorTask.failedListener =
								new TopicFailureCallback(this, topicMode, listListener, singleListener);
				topicCreatorTask.doneEndListener =
								new TopicInfoFiller(this, topics, topicCreatorTask, topicMode, listListener, singleListener);
				topicCreatorTask.start();
			}
			else {
				if (topicMode) {
					if (listListener != null) {
						listListener.onSuccess(null);
					}
				}
				else {
					if (singleListener != null) {
						singleListener.onSuccess(null);
					}
				}
			}
		}
		else {
			if (topicMode) {
				if (listListener != null) {
					listListener.onFailure(
							1002, "http service error!");
				}
			}
			else {
				if (singleListener != null) {
					singleListener.onFailure(
							1002, "http service error!");
				}
			}
		}
	}

	@Override
	protected void onPostExecute(final String respData) {
		TopicInfoTask.this.handleResponse(respData);
	}
}
