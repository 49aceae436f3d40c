/*
 * Forwards an action's done-end callback to onAutoLoginSuccess on the given listener, and skips
 * the call entirely when that listener is null.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class AutoLoginSuccessAdapter implements BaseAction.DoneEndListener {
    private final IMMyself.OnAutoLoginListener listener;

    AutoLoginSuccessAdapter(IMMyself.OnAutoLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionDoneEnd() {
        if (listener != null) {
            listener.onAutoLoginSuccess();
        }
    }

}
