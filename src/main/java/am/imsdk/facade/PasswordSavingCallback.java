/*
 * On an action's done-end, stores the given password in IMPrivateMyself and in IMAppSettings'
 * last-login field, saving each to file, then calls the listener's onSuccess.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMPrivateMyself;

import imsdk.data.IMMyself;

final class PasswordSavingCallback implements BaseAction.DoneEndListener {
    private final String password;
    private final IMMyself.OnActionListener listener;

    PasswordSavingCallback(IMMyself.OnActionListener l, String pwd) {
        listener = l;
        password = pwd;
    }

    @Override
    public final void onActionDoneEnd() {
        // The new password is stored for the next login and relogin, with or without a listener.
        IMPrivateMyself.getInstance().setPassword(password);
        // Each object is saved right after it is changed, so onSuccess comes only after both
        // saveFile calls return.
        IMPrivateMyself.getInstance().saveFile();
        IMAppSettings.getInstance().mLastLoginPassword = password;
        IMAppSettings.getInstance().saveFile();

        if (listener != null) {
            listener.onSuccess();
        }

    }

}
