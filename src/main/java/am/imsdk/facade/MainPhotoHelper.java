/*
 * Public entry point for a user's main photo: it starts network requests for the photo, reads
 * cached copies as a bitmap, URI or bytes, and keeps per-user change observers. Requests build a
 * task, attach the callback classes and start it. The timed request's completion posts
 * MainPhotoUpdated, which the observer registered in the static block turns into onDataChanged
 * calls on listeners held in the shared observers map. The local readers walk from a legal user ID
 * to the UID, the user info and the main photo file ID, and the image readers then query the image
 * manager. They return null at the first missing link, recording a reason in lastError for most
 * early failures. Everything is static and shared by all callers.
 */
package am.imsdk.facade;

import am.imsdk.action.image.ImageDownloadTask;
import am.imsdk.action.callback.MainPhotoFetchTask;
import am.imsdk.action.callback.BaseInfoSyncTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImageThumbnail;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMSDK;
import imsdk.data.mainphoto.IMSDKMainPhoto;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MainPhotoHelper {
    /**
     * Filled by addMainPhotoObserver, trimmed by removeMainPhotoObserver and read by
     * MainPhotoChangeObserver; the weak references do not keep a listener reachable.
     */
    static HashMap<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>> observers = new HashMap<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>>();

    static {
        // Runs once when the class loads, so update notifications reach the observers map before
        // any request made through this class can post one.
        DTNotificationCenter.getInstance().addObserver("MainPhotoUpdated", new MainPhotoChangeObserver());
    }

    /**
     * 获取主图
     * */
    public static long requestMainPhoto(String customUserID, int width, int height, IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
        // The returned ID is the current time in whole seconds, e.g. 3500 ms gives 3, and it is
        // returned even when validation fails.
        long requestID = System.currentTimeMillis() / 1000;

        // An illegal user ID fails the listener synchronously and starts no task.
        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            if (listener != null) {
                listener.onFailure(IMParamJudge.getLastError());
            }

            return requestID;
        }

        // Fetches at the requested size; no timeout is set here, unlike in the timed variant.
        MainPhotoFetchTask task = new MainPhotoFetchTask();

        task.customUserID = customUserID;
        task.width = width;
        task.height = height;
        task.failedListener = new MainPhotoRequestFailureCallback(listener);
        task.progressListener = new PhotoProgressNotifier(listener, customUserID);
        task.doneEndListener = new PhotoSuccessNotifier(listener, task);
        task.start();

        return requestID;
    }

    public static long requestMainPhotoWithTimeout(String customUserID, long timeout, IMSDKMainPhoto.OnBitmapRequestProgressListener listener) {
        long requestID = System.currentTimeMillis() / 1000;

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {

            if (listener != null) {
                listener.onFailure(IMParamJudge.getLastError());
            }

            return requestID;
        }

        // Uses the sync task whose completion callback also posts MainPhotoUpdated, so registered
        // observers hear of the new photo; requestMainPhoto does not attach that callback.
        BaseInfoSyncTask task = new BaseInfoSyncTask();

        task.customUserID = customUserID;
        task.failedListener = new MainPhotoFailureCallback(listener);
        task.progressListener = new MainPhotoProgressCallback(listener);
        task.doneEndListener = new MainPhotoCompletionCallback(listener, task, customUserID);
        // Passed as timeoutSeconds, so the caller's value is in seconds.
        task.timeoutSeconds = timeout;
        task.start();

        return requestID;
    }

    // 从本地缓存读取主图缩略图
    public static Bitmap getMainPhotoThumbnail(final String customUserID, int width, int height) {
        // Reads only local data; nothing is downloaded, and null means some link in the chain is
        // missing.
        Bitmap bitmap = null;

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();

            return bitmap;
        }

        // A UID of 0 is treated as an unknown user.
        long uid = IMUsersMgr.getInstance().getUID(customUserID);
        if (uid == 0) {
            lastError = "uid is 0";

            return bitmap;
        }

        IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
        // An empty file ID means no main photo is recorded; the check uses length, not null.
        if (userInfo.getMainPhotoFileID().length() == 0) {
            lastError = "userInfo.mMainPhotoFileID is null";

            return bitmap;
        }

        // Looked up by file ID plus the requested width and height.
        IMImageThumbnail thumbnail = IMImagesMgr.getInstance().getThumbnail(userInfo.getMainPhotoFileID(), width, height);
        if (thumbnail == null) {
            // A cache miss is only logged and leaves lastError unchanged.
            DTLog.e("thumbnail == null");

            return bitmap;
        }

        bitmap = thumbnail.getBitmap();

        return bitmap;
    }

    // 最近一次出错的原因，成功的调用不会清空它
    private static String lastError = "";

    /**
     * Call right after a method returns null to learn why; image cache misses do not set it.
     */
    public static String getLastError() {
        return lastError;
    }

    public static String getMainPhotoFileID(String customUserID) {
        // Stops at the file ID without touching the image manager, so it can succeed for photos
        // that are not cached yet.
        String result = null;

        // 1. 数据校验
        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();

            return result;
        }

        // 2. 在本地查询数据
        long uid = IMUsersMgr.getInstance().getUID(customUserID);
        if (uid == 0) {
            lastError = "uid is 0";

            return result;
        }

        IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);

        if (userInfo.getMainPhotoFileID().length() == 0) {
            lastError = "userInfo.mMainPhotoFileID is null";

            return result;
        }

        result = userInfo.getMainPhotoFileID();

        return result;
    }

    public static void removeMainPhotoObserver(IMSDK.OnDataChangedListener listener) {
        // Removes the listener from every user's list it appears in, at most once per list.
        for (Map.Entry<String, ArrayList<WeakReference<IMSDK.OnDataChangedListener>>> entry : observers.entrySet()) {
            ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = entry.getValue();

            for (WeakReference<IMSDK.OnDataChangedListener> ref : list) {
                if (ref.get() == listener) {
                    list.remove(ref);
                    // Breaking right after the removal stops the for-each from continuing over the
                    // changed list, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }
    }

    public static void downloadMainPhoto(final String customUserID, int width, int height, IMSDKMainPhoto.onDownloadImageListener listener)
    {
        // 1. 尝试从缓存中读取主图
        Bitmap bitmap = am.imsdk.cache.UserImageHelper.getPhotoBitmap(customUserID);

        // 2. 如果成功，直接走 OK 回调
        if (bitmap != null) {
            // A cached bitmap is delivered at once, progress 100 and then success, with no task
            // started.
            listener.onProgress(100);
            listener.onSuccess(customUserID, bitmap);

            return;
        }

        // 3. 创建用来获取用户主图的 任务
        ImageDownloadTask task = new ImageDownloadTask();

        task.customUserID = customUserID;
        task.width = width;
        task.height = height;
        // Sixty-second timeout for the network fetch.
        task.timeoutSeconds = 60L;
        task.failedListener = new PhotoFailureNotifier(listener);
        task.progressListener = new PhotoProgressForwarder(listener);
        // The done callback reads the bitmap from this task when it finishes.
        task.doneEndListener = new DownloadImageCallback(listener, customUserID, task);
        task.start();
    }

    public static void addMainPhotoObserver(String customUserID, IMSDK.OnDataChangedListener listener) {
        // 1. 数据校验
        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();

            return;
        }

        // 2. 查找用户所属的主图改变观察者列表
        ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = observers.get(customUserID);
        // Lists are created lazily on a user's first registration.
        if (list == null) {
            list = new ArrayList<WeakReference<IMSDK.OnDataChangedListener>>();
            observers.put(customUserID, list);
        }

        // 3. 这个监听器如果已经存在，就跳过他
        for (WeakReference<IMSDK.OnDataChangedListener> ref : list) {
            // Duplicates are found by identity, so adding the same listener twice for one user
            // keeps one entry, while a different user ID gets its own entry.
            if (ref.get() == listener) {
                return;
            }
        }

        // Holding only a weak reference means the caller must keep the listener reachable, or it
        // stops receiving changes.
        WeakReference<IMSDK.OnDataChangedListener> ref = new WeakReference<IMSDK.OnDataChangedListener>(listener);
        list.add(ref);
    }

    public static Bitmap getMainPhotoBitmap(final String customUserID) {
        // Same chain as getMainPhotoThumbnail, but asks the image manager for the full photo by
        // file ID alone.
        Bitmap bitmap = null;

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();

            return bitmap;
        }

        long uid = IMUsersMgr.getInstance().getUID(customUserID);
        if (uid == 0) {
            lastError = "uid is 0";

            return bitmap;
        }

        IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
        if (userInfo.getMainPhotoFileID().length() == 0) {
            lastError = "userInfo.mMainPhotoFileID is null";

            return bitmap;
        }

        IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(userInfo.getMainPhotoFileID());
        if (photo == null) {
            DTLog.e("photo == null");

            return bitmap;
        }

        bitmap = photo.getBitmap();

        return bitmap;
    }

    public static Uri getMainPhotoThumbnailUri(final String customUserID, int width, int height) {
        // Same thumbnail chain, but returns the cached thumbnail's URI instead of its bitmap.
        Uri uri = null;

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();

            return uri;
        }

        long uid = IMUsersMgr.getInstance().getUID(customUserID);
        if (uid == 0) {
            lastError = "uid is 0";

            return uri;
        }

        IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
        if (userInfo.getMainPhotoFileID().length() == 0) {
            lastError = "userInfo.mMainPhotoFileID is null";

            return uri;
        }

        IMImageThumbnail photoThumbnail = IMImagesMgr.getInstance().getThumbnail(userInfo.getMainPhotoFileID(), width, height);

        if (photoThumbnail == null) {
            DTLog.e("thumbnail == null");

            return uri;
        }

        uri = photoThumbnail.getUri();

        return uri;
    }

    public static Uri getMainPhotoUri(final String customUserID) {
        // Full-photo chain that returns the cached photo's URI.
        Uri uri = null;

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();

            return uri;
        }

        long uid = IMUsersMgr.getInstance().getUID(customUserID);
        if (uid == 0) {
            lastError = "IMSDK Error";

            return uri;
        }

        IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
        if (userInfo.getMainPhotoFileID().length() == 0) {
            return uri;
        }

        IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(userInfo.getMainPhotoFileID());

        if (photo == null) {
            DTLog.e("photo == null");

            return uri;
        }

        uri = photo.getUri();

        return uri;
    }

    public static byte[] getMainPhotoThumbnailBytes(final String customUserID, int width, int height) {
        // Returns the thumbnail's raw buffer; width and height select the thumbnail as in
        // getMainPhotoThumbnail.
        byte[] bytes = null;

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();

            return bytes;
        }

        long uid = IMUsersMgr.getInstance().getUID(customUserID);
        if (uid == 0) {
            lastError = "uid is 0";

            return bytes;
        }

        IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
        if (userInfo.getMainPhotoFileID().length() == 0) {
            lastError = "userInfo.mMainPhotoFileID is null";

            return bytes;
        }

        IMImageThumbnail thumbnail = IMImagesMgr.getInstance().getThumbnail(userInfo.getMainPhotoFileID(), width, height);

        if (thumbnail == null) {
            DTLog.e("thumbnail == null");

            return bytes;
        }

        bytes = thumbnail.getBuffer();

        return bytes;
    }

    public static byte[] getMainPhotoBytes(final String customUserID) {
        // Full-photo chain that returns the cached photo's raw buffer.
        byte[] bytes = null;

        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            lastError = IMParamJudge.getLastError();

            return bytes;
        }

        long uid = IMUsersMgr.getInstance().getUID(customUserID);
        if (uid == 0) {
            lastError = "uid is 0";

            return bytes;
        }

        IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
        if (userInfo.getMainPhotoFileID().length() == 0) {
            lastError = "userInfo.mMainPhotoFileID is null";

            return bytes;
        }

        IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(userInfo.getMainPhotoFileID());

        if (photo == null) {
            DTLog.e("photo == null");

            return bytes;
        }

        bytes = photo.getBuffer();

        return bytes;
    }
}
