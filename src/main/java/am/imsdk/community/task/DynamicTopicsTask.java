package am.imsdk.community.task;

import am.imsdk.cache.LastTimeStore;
import am.imsdk.community.parse.CommunityJson;
import am.imsdk.http.HttpCacheEntry;
import am.imsdk.http.HttpRequest;
import am.imsdk.http.HttpUtils;
import am.imsdk.t.DTLog;

import android.os.AsyncTask;

import imsdk.data.community.CMTopicInfo;
import imsdk.data.community.IMCommunity;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Fetches a topic list, keeps the reply's end_time as the next page's time (CMM/CMMTOLT, keyed by
 * uid, ntype and destuid), then attaches each poster's user record. end_time <= 0 or absent marks
 * the last page. With order false the page is given oldest first.
 */
final class DynamicTopicsTask extends AsyncTask<String, Void, String> {
	private final IMCommunity.OnGetDynamicTopicsListener listener;
	private final boolean order;
	private final long uid;
	private final int ntype;
	private final long destuid;

	DynamicTopicsTask(final IMCommunity.OnGetDynamicTopicsListener listener, final boolean order,
			final long uid, final int ntype, final long destuid) {
		super();
		this.listener = listener;
		this.order = order;
		this.uid = uid;
		this.ntype = ntype;
		this.destuid = destuid;
	}

	/**
	 * args[0] is the URL and args[1] the body. Only status 200 returns the response text.
	 */
	private static String postJson(String... args) {
		HttpRequest request = new HttpRequest(args[0]);
		request.setHeader("Content-Type", "application/json");
		request.setBody(args[1]);
		HttpCacheEntry resp = HttpUtils.execute(request);

		// Any other status or a null response gives null, which onPostExecute reports as 1002.
		if (null != resp && resp.getStatusCode() == 200) {
			DTLog.d("getNewDynamicList code: " + resp.getStatusCode() + " resp:" + resp.getBody());
			return resp.getBody();
		}

		return null;
	}

	@Override
	protected String doInBackground(String... params) {
		return DynamicTopicsTask.postJson(params);
	}

	@Override
	protected void onPostExecute(final String respData) {
		if (null == respData) {
			if (listener != null) {
				listener.onFailure(1002, "http service error!");
			}
			return;
		}

		JSONObject alljo = CommunityJson.parseToJSONObject(respData);
		List<CMTopicInfo> topics = CommunityJson.parseTopicList(alljo);
		// A reply that fails to parse gives endTime 0, which marks the last page.
		long endTime = alljo == null ? 0 : alljo.optLong("end_time", 0);
		// Stored before the empty check, so an empty page still updates the next page's time.
		LastTimeStore.saveTopicLastTime(uid, ntype, destuid, endTime);
		boolean isLast = endTime <= 0;

		// An empty page is still a success, reported with null topics.
		if (topics == null || topics.size() == 0) {
			if (listener != null) {
				listener.onSuccess(null, isLast);
			}
			return;
		}

		if (!order) {
			// Reversed before the lookups start, so the filler reports this same order.
			Collections.reverse(topics);
		}

		UserInfoLoadTask topicCreatorTask = new UserInfoLoadTask();
		for (int i = 0; i < topics.size(); i++) {
			topicCreatorTask.fetchUserInfo(topics.get(i).getUid());
		}
		topicCreatorTask.timeoutSeconds = 30;
		// The same listener receives both outcomes of the poster lookup.
		topicCreatorTask.failedListener = new DynamicTopicsFailureCallback(listener);
		topicCreatorTask.doneEndListener = new DynamicTopicsFiller(topics, topicCreatorTask, listener, isLast);
		topicCreatorTask.start();
	}
}
