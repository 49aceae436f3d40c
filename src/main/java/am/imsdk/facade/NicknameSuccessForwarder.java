/*
 * Finishes a nickname request: when the task ends, it looks up the nickname for the requested ID
 * in IMUsersMgr and passes it to onSuccess.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;

final class NicknameSuccessForwarder implements BaseAction.DoneEndListener {
    private final IMMyself.OnActionResultListener listener;
    private final String customUserID;

    NicknameSuccessForwarder(IMMyself.OnActionResultListener resultListener, String userID) {
        listener = resultListener;
        customUserID = userID;
    }

    @Override
    public final void onActionDoneEnd() {
        if (listener != null) {
            IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(customUserID);
            listener.onSuccess(userInfo.getNickname());
        }
        // "MainPhotoUpdated" is posted for this ID even when no listener was given.
        DTNotificationCenter.getInstance().postNotification("MainPhotoUpdated", customUserID);
    }
}
