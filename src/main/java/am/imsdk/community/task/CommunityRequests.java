/*
 * Builds and posts the community HTTP requests for topic lists, batch comment lists, batch
 * user-operation lists and topic info. Each entry point fills a JSONObject with the logged-in uid
 * and token from IMAppSettings plus its own fields. It logs the JSON with the token removed and
 * hands the URL and JSON string to an async task that reports to the caller's listener.
 * Single-item entry points read a cached last time from a JSON file under the CMM store; batch
 * forms send time 0. An instance built with a TopicActionTask also acts as that task's failure
 * callback.
 */
package am.imsdk.community.task;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.cache.JsonFileStore;
import am.imsdk.community.parse.CommunityJson;
import am.imsdk.model.IMAppSettings;
import am.imsdk.t.DTLog;

import imsdk.data.community.IMCommunity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityRequests implements RequestCallback {
    /**
     * The base URL comes from the http_base app property, with a built-in fallback. All four
     * endpoint URLs are static fields, so they are built from host when the class initializes.
     */
    private static String host = AppContext.getProperties().getProperty("http_base", "https://api.messaging.example");
    private static String topicListUrl = host + "/community/gettopiclist";
    private static String batchCommUrl = host + "/community/batchgetcommlist";
    private static String optUrl = host + "/community/opt";
    private static String topicInfoUrl = host + "/community/gettopicinfo";

    /**
     * Set only by the package-private constructor; onCommonFailed reports to it.
     */
    private TopicActionTask task;
    
	public CommunityRequests() {}
    
    CommunityRequests(TopicActionTask task) {
        this.task = task;
    }


    /**
     * Sends a single-item opt request for communityId. time carries the time cached in the CMMOPLT
     * file for this topic and action type, or 0 when no file exists.
     */
    public static void getUserInfoList(int order, int actionType, int pageNum,
        long communityId, IMCommunity.OnGetUserInfoListListener listener) {
        List<UserInfoRequest> infoList = new ArrayList<>();
        UserInfoRequest uif = new UserInfoRequest();
        uif.setCommunityId(communityId);
        uif.setType(actionType);
        uif.setOrder(order);
        uif.setPageNum(pageNum);
        // CMMOPLT holds times keyed by communityId and actionType. findCommunityTime looks up that
        // pair in the parsed file.
        String filePath = JsonFileStore.buildFilePath("CMM", "CMMOPLT");
        //本地有文件
        if (JsonFileStore.ensureFileExists(filePath)) {
            JSONObject lastTimes = JsonFileStore.readJsonFile(filePath);
            long time = JsonFileStore.findCommunityTime(lastTimes, communityId, actionType);
            uif.setTime(time);
        }else{
            uif.setTime(0);
        }
        infoList.add(uif);
        // The single form passes a null batch listener, so UserOptListTask reports through
        // listener alone.
        postBatchOpt(false, infoList, null, listener);
    }

    /**
     * Batch form with one UserInfoRequest per id, all sharing the same type, order and page size.
     * time is always 0, so no cached time is used.
     */
    public static void getBatchUserInfoList(int order, int actionType, int pageNum,
        List<Long> communityIds, IMCommunity.OnGetBatchUserInfoListListener listener) {
        // Runs before any request is built. A null or empty list calls onFailure(1003) and sends
        // nothing, and with a null listener the failure is silent.
        if (communityIds == null || communityIds.size() <= 0) {
            if (listener != null)
                listener.onFailure(1003, "communityIdList is null");
            return;
        }
        List<UserInfoRequest> infoList = new ArrayList<>();
        for (int i = 0; i < communityIds.size(); i++) {
            UserInfoRequest uif = new UserInfoRequest();
            uif.setCommunityId(communityIds.get(i));
            uif.setType(actionType);
            uif.setOrder(order);
            uif.setPageNum(pageNum);
            uif.setTime(0);
            infoList.add(uif);
        }
        // The batch form passes the batch listener and null for the single one, the reverse of
        // getUserInfoList.
        postBatchOpt(true, infoList, listener, null);
    }

    /**
     * Single-topic comm info request. time carries the time cached in the CMMCOLT file for
     * topicId, or 0 without a file.
     */
    public static void getCommInfoList(int ownerType, int pageNum,
        long topicId, IMCommunity.OnGetCommInfoListListener listener) {
        List<CommInfoRequest> infoList = new ArrayList<>();
        CommInfoRequest cif = new CommInfoRequest();
        cif.setType(ownerType);
        cif.setPageNum(pageNum);
        // The CMMCOLT lookup uses topicId alone, so ownerType has no effect on which cached time
        // is sent.
        String filePath = JsonFileStore.buildFilePath("CMM", "CMMCOLT");
        //本地有文件
        if (JsonFileStore.ensureFileExists(filePath)) {
            JSONObject lastTimes = JsonFileStore.readJsonFile(filePath);
            long time = JsonFileStore.findTopicTime(lastTimes, topicId);
            cif.setTime(time);
        }else{
            cif.setTime(0);
        }
        cif.setTopicId(topicId);
        infoList.add(cif);
        postBatchCommInfo(false, infoList, null, listener);
    }

    /**
     * Batch comm info request with time 0 for every topic. An empty or null list fails with
     * 1003.
     */
    public static void getBatchCommInfoList(int ownerType, int pageNum,
        List<Long> topicIds, IMCommunity.OnGetBatchCommInfoListListener listener) {
        List<CommInfoRequest> communityList = new ArrayList<>();
        // Same guard as getBatchUserInfoList: nothing is sent for a null or empty list, and a
        // non-null listener gets 1003.
        if (topicIds == null || topicIds.size() <= 0) {
            if (listener != null)
                listener.onFailure(1003, "topicidArrs is null");
            return;
        }
        for (int i = 0; i < topicIds.size(); i++) {
            CommInfoRequest uif = new CommInfoRequest();
            uif.setType(ownerType);
            uif.setPageNum(pageNum);
            uif.setTime(0);
            uif.setTopicId(topicIds.get(i));
            communityList.add(uif);
        }
        postBatchCommInfo(true, communityList, listener, null);
    }

    /**
     * Topic list request with an explicit time, guarded by the same login checks as
     * getNewDynamicList.
     */
    private static void requestDynamicTopics(boolean isBatch, int ownerType,
        long ownerId, long time, int pageNum, IMCommunity.OnGetDynamicTopicsListener listener) {
        // A null token and an empty token both count as not logged in. Each login check reports
        // 1004 and returns before any params are built.
        if (IMAppSettings.getInstance().mLastLoginHttptoken == null
            || IMAppSettings.getInstance().mLastLoginHttptoken.length() == 0) {
            if (listener != null)
                listener.onFailure(1004, "httptoken is null");
            return;
        }
        if (IMAppSettings.getInstance().mLastLoginUid == 0) {
            if (listener != null)
                listener.onFailure(1004, "uid is 0");
            return;
        }

        // ownerType 2 with ownerId 0 falls back to the logged-in uid. For example, with login uid
        // 42, ownerType 2 and ownerId 0 send destuid 42; any other ownerType keeps ownerId 0.
        if ((ownerType == 2) && (ownerId == 0)) {
            ownerId = IMAppSettings.getInstance().mLastLoginUid;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("fromuid", IMAppSettings.getInstance().mLastLoginUid);
            params.put("token", IMAppSettings.getInstance().mLastLoginHttptoken);
            params.put("ntype", ownerType);
            params.put("destuid", ownerId);
            params.put("time", time);
            params.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFailure(1003, "params is error");
            return;
        }

        // The uid, type and effective destuid actually sent are captured and given to
        // DynamicTopicsTask together with the listener.
        final long uid = IMAppSettings.getInstance().mLastLoginUid;
        final int type = ownerType;
        final long destuid = ownerId;


        DTLog.d("getNewDynamicList url:" + topicListUrl);
        DTLog.d("getNewDynamicList params:" + paramsForLog(params));

        DynamicTopicsTask task = new DynamicTopicsTask(listener, isBatch, uid, type, destuid);
        task.execute(new String[]{topicListUrl, params.toString()});
    }

    /**
     * Performs no login check. On a JSONException it only prints the trace and still sends
     * whatever fields were put before the failure.
     */
    private static void postBatchCommInfo(boolean isBatch,
        List<CommInfoRequest> communityList, IMCommunity.OnGetBatchCommInfoListListener batchListener,
        IMCommunity.OnGetCommInfoListListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("fromuid", IMAppSettings.getInstance().mLastLoginUid);
            params.put("token", IMAppSettings.getInstance().mLastLoginHttptoken);
            // The server expects the list under the batchcommreq key, as a JSON array produced by
            // CommunityJson.toTopicJsonArray.
            params.put("batchcommreq", CommunityJson.toTopicJsonArray(communityList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DTLog.d("getDynamicCommentList url: "+batchCommUrl+" params:" + paramsForLog(params));

        // Exactly one of batchListener or listener (single) is expected to be non-null, chosen
        // by isBatch.
        CommentListTask task = new CommentListTask(isBatch, batchListener, listener);
        task.execute(new String[]{batchCommUrl, params.toString()});
    }

    /**
     * Mirrors postBatchCommInfo for user-operation lists, sending the array under batchoptreq to
     * optUrl. It has the same lack of login check and the same handling of put failures.
     */
    private static void postBatchOpt(boolean isBatch, List<UserInfoRequest> infoList,
                                     IMCommunity.OnGetBatchUserInfoListListener batchListener,
                                     IMCommunity.OnGetUserInfoListListener listener) {

        JSONObject params = new JSONObject();
        try {
            params.put("fromuid", IMAppSettings.getInstance().mLastLoginUid);
            params.put("token", IMAppSettings.getInstance().mLastLoginHttptoken);
            params.put("batchoptreq", CommunityJson.toCommunityJsonArray(infoList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DTLog.d("getDynamicOptList url: "+optUrl+" params:" + paramsForLog(params));

        // UserOptListTask gets both listeners plus isBatch; the callers pass exactly one of them
        // non-null.
        UserOptListTask task = new UserOptListTask(isBatch, batchListener, listener);
        task.execute(new String[]{optUrl, params.toString()});
    }


    /**
     * Fetches topic info for a list of ids. isBatch together with listListener or listener picks
     * the callback, as in the other post methods, and no login or empty-list check is made here.
     */
    public static void getTopicInfo(boolean isBatch, List<Long> topicids,
        IMCommunity.OnGetTopicInfoListListener listListener,
        IMCommunity.OnGetTopicInfoListener listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("fromuid", IMAppSettings.getInstance().mLastLoginUid);
            params.put("token", IMAppSettings.getInstance().mLastLoginHttptoken);
            params.put("topicids", CommunityJson.toJsonArray(topicids));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DTLog.d("getTopicInfo url: "+topicInfoUrl+" params:" + paramsForLog(params));

        TopicInfoTask task = new TopicInfoTask(isBatch, listListener, listener);
        task.execute(new String[]{topicInfoUrl, params.toString()});
    }

    /**
     * isDown picks the time sent. When true, the last time cached in CMMTOLT for this uid,
     * ownerType and ownerId is used, or 0 if the file is missing; when false, time is always 0.
     */
    public static void getNewDynamicList(boolean isBatch, boolean isDown, int ownerType,
        long ownerId, int pageNum, IMCommunity.OnGetDynamicTopicsListener listener) {
        long lastTime = 0;
        if(isDown) {
            // Applies the owner fallback before the cache lookup, so the key matches the destuid
            // that is sent. The fallback is repeated after the login checks for the isDown false
            // path.
            if ((ownerType == 2) && (ownerId == 0)) {
                ownerId = IMAppSettings.getInstance().mLastLoginUid;
            }
            final long uid = IMAppSettings.getInstance().mLastLoginUid;
            String filePath = JsonFileStore.buildFilePath("CMM", "CMMTOLT");
            //本地有文件
            if (JsonFileStore.ensureFileExists(filePath)) {
                JSONObject lastTimes = JsonFileStore.readJsonFile(filePath);
                lastTime = JsonFileStore.findUidTime(lastTimes, uid, ownerType, ownerId);
            }
        }

        // These login checks run after the cache read, so a missing token still costs a file read
        // before the 1004 failure.
        if (IMAppSettings.getInstance().mLastLoginHttptoken == null
                || IMAppSettings.getInstance().mLastLoginHttptoken.length() == 0) {
            if (listener != null)
                listener.onFailure(1004, "httptoken is null");
            return;
        }
        if (IMAppSettings.getInstance().mLastLoginUid == 0) {
            if (listener != null)
                listener.onFailure(1004, "uid is 0");
            return;
        }

        if ((ownerType == 2) && (ownerId == 0)) {
            ownerId = IMAppSettings.getInstance().mLastLoginUid;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("fromuid", IMAppSettings.getInstance().mLastLoginUid);
            params.put("token", IMAppSettings.getInstance().mLastLoginHttptoken);
            params.put("ntype", ownerType);
            params.put("destuid", ownerId);
            // lastTime is 0 unless isDown found a cached entry. For example, isDown false with
            // ownerType 1 sends time 0.
            params.put("time", lastTime);
            params.put("pagenum", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFailure(1003, "params is error");
            return;
        }

        final long uid = IMAppSettings.getInstance().mLastLoginUid;
        final int type = ownerType;
        final long destuid = ownerId;


        DTLog.d("getNewDynamicList url:" + topicListUrl);
        DTLog.d("getNewDynamicList params:" + paramsForLog(params));

        DynamicTopicsTask task = new DynamicTopicsTask(listener, isBatch, uid, type, destuid);
        task.execute(new String[]{topicListUrl, params.toString()});
    }

    // 日志中不输出token
    private static String paramsForLog(JSONObject params) {
        try {
            // Re-parses the serialized params into a separate object, so removing token here
            // leaves the request body unchanged. A parse failure logs an empty string in place of
            // the params.
            JSONObject copy = new JSONObject(params.toString());
            copy.remove("token");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    
    /**
     * Serves as TopicActionTask's delete failure callback. Every error code and payload gives the
     * same message.
     */
    @Override
    public final void onCommonFailed(RequestError errInfo, long errCode, JSONObject aData) {
        task.failWith("community operate failed");
    }

}
