/*
 * Fetches comment lists over HTTP and adds each comment creator's user info before answering the
 * caller. doInBackground posts the JSON body off the UI thread, and onPostExecute passes the
 * response text to handleResponse on the UI thread. topicMode selects between two responses: a
 * batch of per-topic comment lists, answered through batchListener, or a single list, answered
 * through listener with an end flag. In both modes each topic's end time is stored before a
 * UserInfoLoadTask is started. That task's filler or failure callback then delivers the final
 * answer.
 */
package am.imsdk.community.task;

import am.imsdk.http.HttpCacheEntry;
import am.imsdk.http.HttpUtils;
import am.imsdk.community.parse.CommunityJson;
import am.imsdk.cache.JsonFileStore;
import am.imsdk.cache.LastTimeStore;
import am.imsdk.t.DTLog;
import am.imsdk.http.HttpRequest;

import android.os.AsyncTask;

import imsdk.data.community.CMCommInfo;
import imsdk.data.community.CMTopicCommInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CommentListTask extends AsyncTask<String, Void, String>
{
	/**
	 * When true, the batch parse and batchListener are used. When false, the single-list parse and
	 * listener are used.
	 */
	private final boolean topicMode; 
	private final IMCommunity.OnGetBatchCommInfoListListener batchListener; 
	
	private final IMCommunity.OnGetCommInfoListListener listener; 
	
	CommentListTask(final boolean topicMode, final IMCommunity.OnGetBatchCommInfoListListener batchListener, 
			final IMCommunity.OnGetCommInfoListListener listener) {
		super();
		this.topicMode = topicMode;
		this.batchListener = batchListener;
		this.listener = listener;
	}
	
	/**
	 * args[0] is the URL and args[1] the JSON body. A missing response, or any status other than
	 * 200, yields null, which handleResponse reports as error 1002.
	 */
	private static String postJson(String ... args) {
		String strUrl = args[0];
		String jsonEntity = args[1];
		
		HttpRequest request = new HttpRequest(strUrl);
		request.setHeader("Content-Type", "application/json");
		request.setBody(jsonEntity);
		HttpCacheEntry resp = HttpUtils.execute(request);

		if (null != resp && resp.getStatusCode() == 200) {
			DTLog.d("getDynamicCommentList code: " + resp.getStatusCode() + " resp:" + resp.getBody());
			return resp.getBody();
		}

		return null;
	}

	@Override 
	protected String doInBackground(String... params)
	{
		return postJson(params);
	}
	
	/**
	 * A null respData means the request failed. A non-empty parse starts the user lookup, and an
	 * empty one answers success with null at once.
	 */
	private void handleResponse(final String respData) {
		if (null != respData)
		{
			if (topicMode)
			{
				List<CMTopicCommInfo> topics = CommunityJson.parseTopicCommInfos(respData);
				System.gc();
				if (topics != null && topics.size() != 0)
				{
					for (int i = 0; i < topics.size(); i++) {
						
					//在获取评论列表的同时，将社区相关最后评论时间保存成json串。
						long topicId = topics.get(i).getTopicId();
						long endTime = topics.get(i).getEnd_time();
						
						// For each topic, the same JSON file is read, has that topic's end_time
						// put under its topic id, and is written back. If the file cannot be
						// ensured, that topic's time is not saved.
						String path = JsonFileStore.buildFilePath(new String[]{"CMM", "CMMCOLT"});
						if (JsonFileStore.ensureFileExists(path)) {
							JSONObject allTime = JsonFileStore.readJsonFile(path);
							allTime = JsonFileStore.putTopicTime(allTime, topicId, endTime);
							if (path != null && allTime != null)
								{
								JsonFileStore.writeFile(path, allTime.toString());
							}
						}								
					}
					
					// One lookup task gathers the uids of all comments in all topics, so the
					// creators are fetched together and a single callback answers.
					UserInfoLoadTask topicCreatorTask = new UserInfoLoadTask();
					for (int i = 0; i < topics.size(); i++) {
						
						if ( (topics.get(i).getComminfoList() != null) && topics.get(i).getComminfoList().size() > 0)
							
						{
						//主题本身的回复者ID集合			
							for (int j = 0; j < topics.get(i).getComminfoList().size(); j++)
							{
								topicCreatorTask.fetchUserInfo(topics.get(i).getComminfoList().get(j).getUid());
						
							}
						}
					}
					
					// The lookup gets 30 seconds. A failure goes to CommentBatchFailureCallback
					// and a success to CommentListFiller.
					topicCreatorTask.timeoutSeconds = 30;
					topicCreatorTask.failedListener = new CommentBatchFailureCallback(this, batchListener);
					topicCreatorTask.doneEndListener = new CommentListFiller(this, topics, topicCreatorTask, batchListener);
					topicCreatorTask.start();
				}
				else
				{
					if (batchListener != null)
					{
						// An empty or unparsable batch is still reported as a success, with a null
						// list.
						batchListener.onSuccess(null);	
					}
						
				}
			}
			else
			{
				JSONObject alljo = CommunityJson.parseToJSONObject(respData);
				List<CMCommInfo> comments = CommunityJson.parseCommInfos(alljo);
				// Keeps the topic's end_time as its next page's time, as the batch branch does.
				JSONArray commLists = alljo == null ? null : alljo.optJSONArray("commlists");
				// The loop condition also covers a missing commlists array. optLong yields 0 for a
				// missing topic_id or end_time.
				for (int i = 0; commLists != null && i < commLists.length(); i++) {
					JSONObject commList = commLists.optJSONObject(i);
					if (commList != null) {
						LastTimeStore.saveCommentLastTime(commList.optLong("topic_id"), commList.optLong("end_time"));
					}
				}
			
				if (comments != null && comments.size() != 0)
				{
					// The end flag is read from the JSON here and passed through the filler,
					// because the filler only receives the parsed comments.
					boolean isOver = CommunityJson.isCommentsEnd(alljo);
					System.gc();
					UserInfoLoadTask commentCreatorTask = new UserInfoLoadTask();
	
					for (int i = 0; i < comments.size(); i++) {		
						commentCreatorTask.fetchUserInfo(comments.get(i).getUid());
					}
					
					commentCreatorTask.timeoutSeconds = 30;
					commentCreatorTask.failedListener = new CommentFailureCallback(this, listener);
					commentCreatorTask.doneEndListener = new CommentCreatorFiller(this, comments, commentCreatorTask, listener, isOver);
					commentCreatorTask.start();
				}
				else
				{
					if (listener != null)
					{
						// When there are no comments, success is reported with null and the end
						// flag true.
						listener.onSuccess(null, true);	
					}
						
				}
			}
		}
		else
		{	if (topicMode)
			{
				// Both modes report the same code 1002 when the HTTP request returns no usable
				// response.
				if (batchListener != null)
				{
					batchListener.onFailure(1002, "http service error!");
				}
			}
			else
			{
				if (listener != null)
				{
					listener.onFailure(1002, "http service error!");
				}
			}
		}
	}

	@Override
	protected void onPostExecute(final String respData)
	{
		handleResponse(respData);
	}



}
