/*
 * Static entry points for reading other users' cached profile data and for starting network tasks
 * that refresh or check it. Reads resolve a custom user ID to a numeric UID through IMUsersMgr,
 * and a UID of 0 means the user is not cached. Change listeners are held as weak references in a
 * per-ID map. CustomUserInfoObserver reads that map when "CustomUserInfoUpdated" is posted, and it
 * is registered once when this class is first loaded. Network calls build a task, attach adapters
 * that forward its outcome to the caller, and start it, so results arrive only through those
 * callbacks.
 */
package am.imsdk.facade;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.action.QueryUserExInfoTask;
import am.imsdk.customerservice.CidExistCheckTask;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import imsdk.data.customuserinfo.IMUser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CustomUserInfoFacade {
    /**
     * Written only by addDataChangedListener when it rejects an ID; it is null until then.
     */
    private static String lastError;
    /**
     * Maps each custom user ID to an ArrayList of WeakReference to OnDataChangedListener. A
     * listener can be collected without being removed; cleared references stay in the list and are
     * skipped when listeners are notified.
     */
    static HashMap listenersByCustomUserID = new HashMap();

    static {
        // Runs once on class load, so the observer is in place before any listener can be added.
        DTNotificationCenter.getInstance().addObserver("CustomUserInfoUpdated", new CustomUserInfoObserver());
    }

    /**
     * Returns null for an illegal ID or one not yet mapped to a UID. Otherwise it builds a new
     * IMUser from the cached location, main photo file ID and nickname.
     */
    public static IMUser getUser(String customUserID) {
        IMUser user;
        if(!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            user = null;
        }
        else {
            long uid = IMUsersMgr.getInstance().getUID(customUserID);
            if(uid == 0) {
                user = null;
            }
            else {
                IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
                user = new IMUser();
                user.setCustomUserID(customUserID);
                user.setLatitude(userInfo.getUserLocation().getLatitude());
                user.setLongitude(userInfo.getUserLocation().getLongitude());
                user.setMainPhotoFileID(userInfo.getMainPhotoFileID());
                user.setNickname(userInfo.getNickname());
            }
        }

        return user;
    }

    /**
     * Uses the same lookup as getUser but returns only the custom info string, and gives an empty
     * string instead of null when the ID is illegal or unmapped.
     */
    public static String getCustomUserInfoText(String customUserID) {
        String customUserInfo;
        if(!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            customUserInfo = "";
        }
        else {
            long uid = IMUsersMgr.getInstance().getUID(customUserID);
            if(uid == 0) {
                customUserInfo = "";
            }
            else {
                customUserInfo = IMUsersMgr.getInstance().getUserInfo(uid).getCustomUserInfo();
            }
        }

        return customUserInfo;
    }

    public static String getLastError() {
        return lastError;
    }

    /**
     * Scans every ID's list and removes the first reference to this exact object (compared by
     * identity), so one call detaches the listener from all IDs it was added under.
     */
    public static void removeDataChangedListener(IMSDK.OnDataChangedListener listener) {
        Iterator entries = CustomUserInfoFacade.listenersByCustomUserID.entrySet().iterator();
        while(entries.hasNext()) {
            ArrayList listeners = (ArrayList) ((Map.Entry) entries.next()).getValue();
            Iterator references = listeners.iterator();
            while(references.hasNext()) {
                WeakReference reference = (WeakReference) references.next();
                if(reference.get() == listener) {
                    // The break right after removing is required: calling next() on this iterator
                    // after the list has changed would throw ConcurrentModificationException.
                    listeners.remove(reference);
                    break;
                }
            }
        }
    }

    /**
     * Registers a listener for one ID and creates that ID's list on first use. An illegal ID only
     * records the reason in lastError.
     */
    public static void addDataChangedListener(String customUserID, IMSDK.OnDataChangedListener listener) {
        if(!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            CustomUserInfoFacade.lastError = IMParamJudge.getLastError();
        }
        else {
            ArrayList listeners = (ArrayList)CustomUserInfoFacade.listenersByCustomUserID.get(customUserID);
            if(listeners == null) {
                listeners = new ArrayList();
                CustomUserInfoFacade.listenersByCustomUserID.put(customUserID, listeners);
            }

            // Duplicate guard: if this same object is already held for the ID, return without
            // adding a second reference, so it is notified once per update.
            Iterator references = listeners.iterator();
            while(references.hasNext()) {
                if(((WeakReference) references.next()).get() != listener) {
                    continue;
                }

                return;
            }

            listeners.add(new WeakReference(listener));
        }
    }

    public static long syncCustomUserInfo(String customUserID, IMMyself.OnActionListener listener) {
        // Gives whole seconds since the epoch, taken before validation, so a timestamp is returned
        // even when the call fails; for example, 5999 ms gives 5.
        long requestTime = System.currentTimeMillis() / 1000L;
        if(!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            // FailureRunnable reads SdkListeners.lastError when it runs, so the field must be set
            // before the runnable is handed to AppContext.postDelayed with zero delay.
            SdkListeners.lastError = IMParamJudge.getLastError();
            AppContext.postDelayed(0L, new FailureRunnable(listener));
        }
        else {
            // The task's outcome reaches the caller only through the two adapters, which are
            // attached before start().
            QueryUserExInfoTask task = new QueryUserExInfoTask();
            task.customUserID = customUserID;
            task.failedListener = new ActionFailedAdapter(listener);
            task.doneEndListener = new ActionSuccessForwarder(listener);
            task.start();
        }

        return requestTime;
    }

    /**
     * An illegal ID fails at once inside this call. Otherwise a one-ID CidExistCheckTask with a
     * 20-second timeout is started, and the done listener gets the task itself so it can read the
     * result.
     */
    public static void checkCustomUserIDExists(String customUserID, IMMyself.OnCheckCIDExistActionListener listener) {
        if(!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            if(listener != null) {
                listener.onFailure(IMParamJudge.getLastError());
            }
        }
        else {
            CidExistCheckTask task = new CidExistCheckTask();
            task.fetchByCustomUserID(customUserID);
            task.timeoutSeconds = 20;
            task.failedListener = new CheckCIDExistFailedListener(listener);
            task.doneEndListener = new CheckCIDExistDoneListener(listener, task);
            task.start();
        }
    }

    public static void checkCustomUserIDsExist(List list, IMMyself.OnBatchCheckCIDExistActionListener listener) {
        // A null or empty list fails with the fixed message "params is null".
        if((list == null) || (list.size() == 0)) {
            if(listener != null) {
                listener.onFailure("params is null");
            }
        }
        else {
            CidExistCheckTask task = new CidExistCheckTask();
            int index;
            // Every ID is checked before the task starts. If the second ID is illegal, the first
            // one is already queued in the task, but the method returns before start(), so nothing
            // is sent. Unlike the single check, timeoutSeconds is not set here.
            for(index = 0; index < list.size(); ++index) {
                if(!IMParamJudge.isCustomUserIDLegal((String) list.get(index))) {
                    if(listener != null) {
                        listener.onFailure(IMParamJudge.getLastError());
                    }

                    return;
                }

                task.fetchByCustomUserID((String) list.get(index));
            }

            task.failedListener = new BatchCheckCIDExistFailedListener(listener);
            task.doneEndListener = new BatchCheckCIDExistDoneListener(listener, task);
            task.start();
        }
    }
}
