/*
 * Handles nicknames: a synchronous read from the local user cache, plus tasks that set the current
 * user's nickname or fetch another user's from the server. Failures on the synchronous path are
 * recorded in lastError, not thrown. The class also holds the listener that NicknameModuleObserver
 * fires on "NicknameModuleInitialized". That observer is registered when this class loads, so the
 * notification is handled only after NicknameManager has been touched.
 */
package am.imsdk.facade;

import am.imsdk.action.callback.BaseInfoSyncTask;
import am.imsdk.action.nickname.SetNicknameTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

public final class NicknameManager {
    /**
     * Read by NicknameModuleObserver; only the most recent setter call is kept.
     */
    static IMMyself.OnInitializedListener onInitializedListener = null;
    /**
     * Starts empty. Each failed getNickname overwrites it, and a successful call leaves the
     * previous value in place.
     */
    private static String lastError = "";

    static {
        // 注册模块初始化完成事件
        DTNotificationCenter.getInstance().addObserver("NicknameModuleInitialized", new NicknameModuleObserver());
    }

    /**
     * @category [Private]同步获取指定用户的昵称。
     * @param customUserID 用户ID。
     * @return 指定用户的昵称。
     * 若customUserID数据不正确或未同步到本地缓存中，则返回空。
     */
    public static String getNickname(String customUserID) {
        // Null on every failure path; only a non-empty cached nickname is returned.
        String nickname = null;

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();
        } else {
            long uid = IMUsersMgr.getInstance().getUID(customUserID);
            if (uid == 0L) {
                lastError = "uid is 0";
            } else {
                IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
                // An empty cached nickname counts as missing, so callers cannot tell an unset
                // nickname from one that has not been synced.
                if (userInfo.getNickname().length() == 0) {
                    lastError = "userInfo.mNickname is null";
                    DTLog.d("userInfo.mNickname is null");
                } else {
                    nickname = userInfo.getNickname();
                }
            }
        }

        return nickname;
    }

    public static void setOnInitializedListener(IMMyself.OnInitializedListener initializedListener) {
        onInitializedListener = initializedListener;
    }

    /**
     * @category [Action]设置或更新用户的昵称。
     * @param nickname 该用户的新昵称。
     * @param timeoutSeconds 超时秒数。
     * @param callback 该参数可被传为null，如不为null，当设置操作动作执行完成后，将触发您设置的回调。
     */
    public static void updateNickname(String nickname, long timeoutSeconds, IMMyself.OnActionListener callback) {
        // Unlike requestNickname, nothing is validated before the task starts;
        // ActionFailureForwarder accepts a null callback.
        final SetNicknameTask task = new SetNicknameTask();
        task.nickname = nickname;
        task.timeoutSeconds = timeoutSeconds;
        task.failedListener = new ActionFailureForwarder(callback);
        task.doneEndListener = new ActionSuccessForwarder(callback);
        task.start();
    }

    public static void requestNickname(String customUserID, long timeoutSeconds, IMMyself.OnActionResultListener callback) {
        // An illegal ID fails at once and returns before any task is built.
        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            if (callback != null)
                callback.onFailure(IMParamJudge.getLastError());
            return;
        }
        // The user's info, nickname included, is fetched by a BaseInfoSyncTask.
        BaseInfoSyncTask task = new BaseInfoSyncTask();
        task.customUserID = customUserID;
        task.failedEndListener = new ResultFailureForwarder(callback);
        // The task gets a progress listener that ignores every report.
        task.progressListener = new NoopProgressListener();
        // After the task ends, NicknameSuccessForwarder reads the nickname from IMUsersMgr, so the
        // result is whatever the cache then holds for this ID.
        task.doneEndListener = new NicknameSuccessForwarder(callback, customUserID);
        task.timeoutSeconds = timeoutSeconds;
        task.start();
    }

    /**
     * @category [Private]判断用户自定义的信息是否已经同步到本地缓存中。
     */
    public static boolean isCustomUserInfoInited() {
        // Only reports the flag kept by IMPrivateMyself; no sync happens here.
        return IMPrivateMyself.getInstance().getCustomUserInfoInitedInFact();
    }

    /**
     * @category [Private]获取最后一次的错误内容。
     */
    public static String getLastError() {
        return lastError;
    }
}
