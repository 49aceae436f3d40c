/*
 * Static entry points for community features: posting topic content or image posts, sending
 * id-based action requests, and fetching topic, user and community lists. Posting and action calls
 * validate their inputs and report rejections straight to the listener. They then set up a task
 * with a timeout and completion listeners and start it. List and info calls forward to
 * CommunityRequests with fixed mode arguments chosen per method, and the ByKey variants first
 * resolve a user name to an id. Instances serve only as a task failure listener that forwards the
 * reason to a stored result listener.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.community.task.CommunityActionTask;
import am.imsdk.community.task.CommunityOptTask;
import am.imsdk.community.task.CommunityRequests;
import am.imsdk.community.task.CreateCommunityTask;
import am.imsdk.community.task.CreateTopicTask;
import am.imsdk.community.task.TopicActionTask;
import am.imsdk.action.image.ImageDownloadTask;
import am.imsdk.cache.UserImageHelper;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;
import imsdk.data.community.IMCommunity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the failure hook so that a private instance can be handed to a task as its
 * failedListener.
 */
public class CommunityActions implements BaseAction.FailedListener { 
	
	/**
	 * Receives task failure reasons; it stays null when the public constructor is used, and then
	 * onActionFailed does nothing.
	 */
	IMMyself.OnActionResultListener resultListener; 
	
	public CommunityActions() {}
	
	private CommunityActions(IMMyself.OnActionResultListener listener) { resultListener = listener; }
	
	
	/**
	 * Posts with user id 0, which postTopicContent stores as the task's owner uid.
	 */
	public static void postTopic(long topic_id,String content,IMMyself.OnActionResultListener resultListener){
		postTopicContent(0,topic_id,content,resultListener);
	}
	
	/**
	 * Passes 0 as the first argument of postTopicWithImages.
	 */
	public static void postTopicImages(String title,
			String content,ArrayList<Bitmap> imgs,IMMyself.OnActionResultListener resultListener){
		postTopicWithImages(0L,title,content,imgs,resultListener);
	}
	/**
	 * 发表社区话题动态
	 * @param user_id 用户ID，有用户ID传用户ID，没有传0
	 * @param topic_id 自定义话题ID
	 * @param content 发表的内容，长度不能超过600
	 * @param resultListener 结果回调
	 */
	public static void postTopicContent(final long user_id,final long topic_id,final String content,final IMMyself.OnActionResultListener resultListener){  
		// Each failed check reports one message and returns before any task is created; the checks
		// run in order, so a zero topic id is reported even when the content is also empty.
		if (topic_id == 0) {
			if (resultListener != null)
				resultListener.onFailure("topicId is null");
			return;
		}
		if(content == null || content.length() == 0){
			if (resultListener != null)
				resultListener.onFailure("content is null");
			return;
		}
		// Length counts UTF-16 chars, so 600 passes and 601 is rejected.
		if(content.length() > 600){
			if (resultListener != null)
				resultListener.onFailure("content length limit 600 words");
			return;
		}
		
		// The topic id, owner uid and content go into the task's commId, ownerUid and commName
		// fields.
		CreateCommunityTask createTask = new CreateCommunityTask();
		createTask.commId = topic_id;
		createTask.ownerUid = user_id;
		createTask.commName = content;
		createTask.timeoutSeconds = 10;
		// A new CommunityActions carries resultListener so task failures reach its onFailure;
		// success goes through PostContentDoneListener, which also receives the task.
		createTask.failedListener = new CommunityActions(resultListener);
		createTask.doneEndListener = new PostContentDoneListener(resultListener, createTask);
		// The task is started only after all of its fields and listeners are set.
		createTask.start();  
	} 
	
	/**
	 * The user_id argument is stored as the task's commId, sent as topic_id (0 new, id modify).
	 */
	public static void postTopicWithImages(long user_id,String title,
			String content,ArrayList<Bitmap> bitmaps,
			final IMMyself.OnActionResultListener resultListener){ 
		// These limit checks return only when a listener exists; with a null listener execution
		// goes on to the next check and then to creating the task.
		if(title != null && title.length() > 100 && resultListener != null){
			resultListener.onFailure("title length limit 100 words");
			return; 
		}
		// Null or empty content is rejected whether or not a listener is set, unlike the title,
		// length and count checks.
		if(content == null || content.length() == 0){
			if (resultListener != null)
				resultListener.onFailure("content is null");
			return;
		}
	 
		if(content != null && content.length() > 600 && resultListener != null){
			resultListener.onFailure("content length limit 600 words");
			return;
		}
		
		// Up to 9 bitmaps are accepted; a null list skips this check.
		if(bitmaps != null && bitmaps.size() > 9 && resultListener != null){
			resultListener.onFailure("bitmaps size limit 9");
			return;
		}
		
		CreateTopicTask createTask = new CreateTopicTask();
		createTask.commId = user_id;
		createTask.title = title;
		createTask.content = content; 
		createTask.imageList = bitmaps;
		// timeout grows with the number of bitmaps
		createTask.timeoutSeconds = bitmaps ==null?30:bitmaps.size()*30;
		createTask.failedListener = new CommunityActions(resultListener);
		// Success is reported through PostImagesDoneListener, which also receives the task.
		createTask.doneEndListener = new PostImagesDoneListener(resultListener, createTask);
		createTask.start();  
	}
	
	/**
	 * Starts a TopicActionTask that applies the action code to a target id with a 10-second
	 * timeout and reports through the plain action listener.
	 */
	public static void sendSimpleRequest(int act,long id, IMMyself.OnActionListener listener){
		// A zero id is rejected only when a listener is present; otherwise the task still starts
		// with id 0.
		if (id == 0 && listener != null) {
			listener.onFailure("object Id is null");
			return;
		}
		TopicActionTask task  = new TopicActionTask();
		task.targetId = id;
		task.actionType = act;
		task.timeoutSeconds = 10;
		// Failures go through ActionFailedAdapter and completion goes through
		// ActionSuccessForwarder, and both wrap the same listener.
		task.failedListener = new ActionFailedAdapter(listener);
		task.doneEndListener = new ActionSuccessForwarder(listener);
		task.start();  
	}
	
	/**
	 * Same flow as sendSimpleRequest but uses a CommunityActionTask, with the id stored as commId
	 * and the type as extra.
	 */
	public static void sendObjectRequest(int act,int type,long id, IMMyself.OnActionListener listener){
		if (id == 0 && listener != null) {
			listener.onFailure("object Id is null");
			return;
		}
		CommunityActionTask task  = new CommunityActionTask();
		task.commId = id;
		task.actionType = act;
		task.extra = type;
		task.timeoutSeconds = 10;
		task.failedListener = new ActionFailedAdapter(listener);
		task.doneEndListener = new ActionSuccessForwarder(listener);
		task.start();  
		
	}
	
	/**
	 * Like sendObjectRequest but uses a CommunityOptTask, and this method takes type after id.
	 */
	public static void sendIdRequest(int act,long id,int type, IMMyself.OnActionListener listener){
		if (id == 0 && listener != null) {
			listener.onFailure("object Id is null");
			return;
		}
		
		CommunityOptTask task  = new CommunityOptTask();
		task.commId = id;
		task.actionType = act;
		task.extra = type;
		task.timeoutSeconds = 10;
		task.failedListener = new ActionFailedAdapter(listener);
		task.doneEndListener = new ActionSuccessForwarder(listener);
		task.start();  
		
	}
	/**
	 * These four getters always pass true to download data and uid 0; they differ only in the
	 * second boolean and the int mode passed to getNewDynamicList.
	 */
	public static void getDynamicTopics(int page,IMCommunity.OnGetDynamicTopicsListener listener){
		CommunityRequests.getNewDynamicList(true, false,2,0,page, listener);
	}
	public static void getLatestDynamicTopics(int page,IMCommunity.OnGetDynamicTopicsListener listener){
		CommunityRequests.getNewDynamicList(true, true,2,0,page, listener);
	}
	
	public static void getHotDynamicTopics(int page,IMCommunity.OnGetDynamicTopicsListener listener){
		CommunityRequests.getNewDynamicList(true, false,1,0,page, listener);
	}
	public static void getTopDynamicTopics(int page,IMCommunity.OnGetDynamicTopicsListener listener){
		CommunityRequests.getNewDynamicList(true, true,1,0,page, listener);
	}
	
	/**
	 * The ByKey variants first resolve the name key to a uid through UserImageHelper and pass that
	 * uid where the plain getters pass 0.
	 */
	private static void getDynamicTopicsByKey(int page,String key,IMCommunity.OnGetDynamicTopicsListener listener){
		long uid = UserImageHelper.getUidByName(key);
		CommunityRequests.getNewDynamicList(true, false,2,uid,page, listener);
	}
	
	public static void getFlaggedDynamicTopicsByKey(int page,String key,IMCommunity.OnGetDynamicTopicsListener listener){
		long uid = UserImageHelper.getUidByName(key);
		CommunityRequests.getNewDynamicList(true, false,0,uid,page, listener);
	}
	
	public static void getLatestDynamicTopicsByKey(int page,String key,IMCommunity.OnGetDynamicTopicsListener listener){
		long uid = UserImageHelper.getUidByName(key);
		CommunityRequests.getNewDynamicList(true, true,0,uid,page, listener);
	}
	/**
	 * Unlike getHotDynamicTopics, which passes false and mode 1, this passes true and mode 2
	 * together with the resolved uid.
	 */
	public static void getHotDynamicTopicsByKey(int page,String key,IMCommunity.OnGetDynamicTopicsListener listener){
		long uid = UserImageHelper.getUidByName(key);
		CommunityRequests.getNewDynamicList(true, true,2,uid,page, listener);
	}
	
	/**
	 * The Filtered and ByFlag variants let the caller choose needDownloadData instead of fixing it
	 * to true.
	 */
	public static void getDynamicTopicsFiltered(boolean needDownloadData,int page,IMCommunity.OnGetDynamicTopicsListener listener){
		CommunityRequests.getNewDynamicList(needDownloadData, false,2,0,page, listener);
	}
	public static void getDynamicTopicsFilteredByKey(boolean needDownloadData,int page,
			String key,IMCommunity.OnGetDynamicTopicsListener listener){
		long uid = UserImageHelper.getUidByName(key);
		CommunityRequests.getNewDynamicList(needDownloadData, false,2,uid,page, listener);
		
	}
	
	public static void getDynamicTopicsByFlag(boolean needDownloadData,int page,IMCommunity.OnGetDynamicTopicsListener listener){
		CommunityRequests.getNewDynamicList(needDownloadData, false,1,0,page, listener);
	}
	public static void getDynamicTopicsByFlagAndKey(boolean needDownloadData,int page,String key,IMCommunity.OnGetDynamicTopicsListener listener){
		long uid = UserImageHelper.getUidByName(key);
		CommunityRequests.getNewDynamicList(needDownloadData, false,0,uid,page, listener);
	}


	/**
	 * The plain user list getters pass 1 as the second argument and the ByType variants pass 2.
	 */
	public static void getUserInfoList(int action,int page,long topic_id,IMCommunity.OnGetUserInfoListListener listener){
		CommunityRequests.getUserInfoList(action,1, page, topic_id, listener);
	}

	public static void getUserInfoListByType(int action,int page,long topic_id,IMCommunity.OnGetUserInfoListListener listener){
		CommunityRequests.getUserInfoList(action,2, page, topic_id, listener);
	}

	public static void getCommunityInfoList(int action,int page,long user_id,IMCommunity.OnGetCommInfoListListener listener){
		CommunityRequests.getCommInfoList(action, page, user_id, listener);
	}

	public static void getBatchUserInfoList(int action,int page,List<Long> com_ids,IMCommunity.OnGetBatchUserInfoListListener listener){
		CommunityRequests.getBatchUserInfoList(action,1,page, com_ids, listener);
	}
	public static void getBatchUserInfoListByType(int action,int page,List<Long> com_ids,IMCommunity.OnGetBatchUserInfoListListener listener){
		CommunityRequests.getBatchUserInfoList(action,2,page, com_ids, listener);
	}
	public static void getBatchCommunityInfoList(int action,int page,List<Long> topic_ids,IMCommunity.OnGetBatchCommInfoListListener listener){
		CommunityRequests.getBatchCommInfoList(action, page, topic_ids, listener);
	}
	/**
	 * These two pass 2 as the action code and 1 or 2 as the type, and they move the caller's
	 * action argument into the page position of getBatchUserInfoList.
	 */
	public static void getBatchUserInfoByType(int action, List<Long> commIds, 
			IMCommunity.OnGetBatchUserInfoListListener listener){
		CommunityRequests.getBatchUserInfoList(2,1,action,commIds,listener);
	}
	public static void getBatchUserInfoListByIds(int action, List<Long> commIds, 
			IMCommunity.OnGetBatchUserInfoListListener listener){
		CommunityRequests.getBatchUserInfoList(2,2,action,commIds,listener);
	}
	
	/*根据topicId获取话题*/
	public static void getTopicInfo(long topic_id, IMCommunity.OnGetTopicInfoListener listener){
		// A single id is wrapped in a list and the single-topic listener is passed with the list
		// listener null; the batch method below passes true with the listeners swapped.
		List<Long> ids = new ArrayList<Long>(); 
		ids.add(topic_id);  
		CommunityRequests.getTopicInfo(false, ids, null,listener);
	}
	
	/*批量获取话题*/
	public static void getTopicInfoList(List<Long> topic_ids,IMCommunity.OnGetTopicInfoListListener listener){
		 
		CommunityRequests.getTopicInfo(true, topic_ids, listener, null);
	}
	
	/**
	 * Serves the image from UserImageHelper's cache when it is present, reporting progress 100 and
	 * then success synchronously; otherwise it starts a 60-second ImageDownloadTask sized w by h.
	 */
	public static void downloadImage(String url,int w,int h,final IMCommunity.onDownloadImageListener listener){  
		Bitmap bitmap = UserImageHelper.getPhotoBitmap(url);
		
		// On a cache hit no task is created and the method returns right after the callbacks.
		if (bitmap!=null) {
			listener.onProgress(100);
            listener.onSuccess(url, bitmap);
			return;
		}
		
		
		ImageDownloadTask task = new ImageDownloadTask();
		task.url = url;
		
		task.width = w;
		task.height = h; 
		task.timeoutSeconds = 60;
		// Failure, progress and completion each go through their own adapter around the same
		// listener, and the done adapter also gets the url and the task.
		task.failedListener = new DownloadImageFailedListener(listener); 
		task.progressListener = new DownloadImageProgressListener(listener);
		task.doneEndListener = new DownloadImageDoneListener(listener,url,task);
		task.start();  
	
	} 
	private static List topicListStub() { return null; }
	private static List userListStub() { return null; }
	private static List commListStub() { return null; }
	private static List dynamicListStub() { return null; }
	private static List batchUserListStub() { return null; }
	private static List batchCommListStub() { return null; }

	/**
	 * Runs when a task that was given this instance as failedListener fails, and forwards the
	 * reason unchanged.
	 */
	@Override
	public void onActionFailed(String failReason) {
		if (resultListener != null) {
			resultListener.onFailure(failReason);
		}
	}
	
}
