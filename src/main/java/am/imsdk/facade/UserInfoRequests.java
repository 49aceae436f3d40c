/*
 * Starts UserIdFetchTask requests for one or several custom user IDs after checking them, and
 * forwards the task's outcome to an OnActionListener.
 */
package am.imsdk.facade;

import am.imsdk.user.lookup.UserIdFetchTask;
import am.imsdk.model.IMParamJudge;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoRequests {
    public static void fetchUserInfo(final String customUserID, final IMMyself.OnActionListener listener) {
        if (!IMParamJudge.isCustomUserIDLegal(customUserID) && listener != null) {
            listener.onFailure(IMParamJudge.getLastError());
            return;
        }

        // A single ID is wrapped in a one-element list with a 30-second timeout; the batch version
        // uses 40 seconds.
        List customUserIDs = new ArrayList();
        customUserIDs.add(customUserID);

        UserIdFetchTask task = new UserIdFetchTask();
        task.timeoutSeconds = 30;
        task.cids = customUserIDs;
        task.failedListener = new ActionFailedAdapter(listener);
        task.doneEndListener = new ActionSuccessForwarder(listener);
        task.start();
    }

    public static void fetchUserInfos(List customUserIDs, IMMyself.OnActionListener listener) {
        // A null or empty list fails with the fixed message "params is null".
        if ((customUserIDs == null) || (customUserIDs.size() == 0)) {
            if (listener != null) {
                listener.onFailure("params is null");
                return;
            }
        }
        int i = 0;
        // An illegal ID fails the whole batch with that ID's reason before any task exists.
        for (; i < customUserIDs.size(); i += 1) {
            if ((IMParamJudge.isCustomUserIDLegal((String) customUserIDs.get(i))) || (listener == null)) {
                continue;
            }
            listener.onFailure(IMParamJudge.getLastError());
            return;
        }
        UserIdFetchTask task = new UserIdFetchTask();
        task.timeoutSeconds = 40;
        // The caller's list object itself becomes task.cids.
        task.cids = customUserIDs;
        task.failedListener = new ActionFailedAdapter(listener);
        task.doneEndListener = new ActionSuccessForwarder(listener);
        task.start();
    }
}
