package am.imsdk.facade;

import am.imsdk.action.BaseAction;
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
        // The password is stored only when a listener exists; with a null listener success leaves
        // the saved password unchanged.
        if (listener != null) {
            listener.onSuccess();

            IMPrivateMyself.getInstance().setPassword(password);
        }

    }

}
