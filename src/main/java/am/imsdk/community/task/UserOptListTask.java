/*
 * Fetches lists of users who acted on community content, then fills in their user details before
 * answering. doInBackground posts the request off the UI thread, and onPostExecute handles the
 * response text on the UI thread. topicMode selects between a batch parse answered through
 * batchListener and a single record answered through listener with an end flag. Before the lookup,
 * the last operation time of each non-empty record is stored by community id and type through
 * LastTimeStore.
 */
package am.imsdk.community.task;

import am.imsdk.http.HttpCacheEntry;
import am.imsdk.http.HttpUtils;
import am.imsdk.community.parse.CommunityJson;
import am.imsdk.cache.LastTimeStore;
import am.imsdk.t.DTLog;
import am.imsdk.http.HttpRequest;

import android.os.AsyncTask;

import imsdk.data.community.CMTopicOptInfo;
import imsdk.data.community.IMCommunity;

import java.util.List;

import org.json.JSONObject;

final class UserOptListTask extends AsyncTask<String, Void, String>
{
	/**
	 * When true, the batch parse and batchListener are used. When false, the single-record parse
	 * and listener are used.
	 */
	private final boolean topicMode; 
	private final IMCommunity.OnGetBatchUserInfoListListener batchListener; 
	
	private final IMCommunity.OnGetUserInfoListListener listener; 
	
	UserOptListTask(final boolean topicMode, final IMCommunity.OnGetBatchUserInfoListListener batchListener, 
			final IMCommunity.OnGetUserInfoListListener listener) {
		super();
		this.topicMode = topicMode;
		this.batchListener = batchListener;
		this.listener = listener;
	}
	
	/**
	 * args[0] is the URL and args[1] the body. Only status 200 returns the response text.
	 */
	private static String postJson(String ... args) {
		// Any status other than 200, or no response at all, yields null.
		String strUrl = args[0];
		String jsonEntity = args[1];
		
		HttpRequest request = new HttpRequest(strUrl);
		request.setHeader("Content-Type", "application/json");
		request.setBody(jsonEntity);
		HttpCacheEntry resp = HttpUtils.execute(request);

		if (null != resp && resp.getStatusCode() == 200) {
			DTLog.d("getDynamicOptList code: " + resp.getStatusCode() + " resp:" + resp.getBody());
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
	 * A null respData means the HTTP request failed, and it is reported as 1002 to the listener of
	 * the current mode.
	 */
	private void handleResponse(final String respData) {
		if (null != respData)
		{
			if (topicMode)
			{
				List<CMTopicOptInfo> topics = CommunityJson.parseBatchOpts(respData);
				System.gc();
				if (topics != null && topics.size() != 0)
				{
				
					for (int i = 0; i < topics.size(); i++) {
						
						// Records with no users are skipped, so their time is not saved here.
						if ( (topics.get(i).getUserInfoList() != null) && topics.get(i).getUserInfoList().size() > 0) {
						
						//在获取操作列表的同时，保存社区相关最后操作时间。
							long communityId = topics.get(i).getCommunityId();
							int type = topics.get(i).getNtype();
						
							long endTime = topics.get(i).getEndTime();
						
							LastTimeStore.saveOptLastTime(communityId, type, endTime);
						}					
					}
				
					// One task loads the users of all records, so a single callback answers the
					// whole batch.
					UserInfoLoadTask topicCreatorTask = new UserInfoLoadTask();
				
					for (int i = 0; i < topics.size(); i++) {
						
						if ( (topics.get(i).getUserInfoList() != null) && topics.get(i).getUserInfoList().size() > 0)
							
						{
							for (int j = 0; j < topics.get(i).getUserInfoList().size(); j++)
							{			
								topicCreatorTask.fetchUserInfo(topics.get(i).getUserInfoList().get(j).getUid());
							
							}
						}
					}
					
					// The lookup gets 30 seconds. UserOptBatchFailureCallback reports a failure
					// and TopicUserFiller a success.
					topicCreatorTask.timeoutSeconds = 30;
					topicCreatorTask.failedListener = new UserOptBatchFailureCallback(this, batchListener);
					topicCreatorTask.doneEndListener = new TopicUserFiller(this, topics, topicCreatorTask, batchListener);
					topicCreatorTask.start();
				}
				else
				{
					if (batchListener != null)
					{
						// An empty or unparsable batch is a success with a null list.
						batchListener.onSuccess(null);
					}
						
				}
			}
			else
			{
				JSONObject json = CommunityJson.parseToJSONObject(respData);
				CMTopicOptInfo optInfo = CommunityJson.parseTopicOptInfo(json);
			
				// optInfo is dereferenced without a null check, so the parse step must always return
				// an object.
				if (optInfo.getUserInfoList() != null && optInfo.getUserInfoList().size() != 0)
				{
					// The end flag is read here from the JSON, because the filler only receives
					// optInfo.
					boolean isOver = CommunityJson.isBatchOptsOver(json);
					System.gc();
					// The time is saved only for a record with users. The empty case below stores
					// nothing.
					LastTimeStore.saveOptLastTime(optInfo.getCommunityId(), optInfo.getNtype(), optInfo.getEndTime());
					
					UserInfoLoadTask commentCreatorTask = new UserInfoLoadTask();
	
					for (int i = 0; i < optInfo.getUserInfoList().size(); i++) {		
						commentCreatorTask.fetchUserInfo(optInfo.getUserInfoList().get(i).getUid());
					}
					
					commentCreatorTask.timeoutSeconds = 30;
					commentCreatorTask.failedListener = new UserOptFailureCallback(this, listener);
					commentCreatorTask.doneEndListener = new UserInfoFiller(this, optInfo, commentCreatorTask, listener, isOver);
					commentCreatorTask.start();
				}
				else
				{
					if (listener != null)
					{
						// A record with no users answers success with null and the end flag true.
						listener.onSuccess(null, true);	
					}
						
				}
			}
		}
		else
		{	if (topicMode)
			{
				if (batchListener != null)
				{
					// Both modes use code 1002 for a failed request.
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
