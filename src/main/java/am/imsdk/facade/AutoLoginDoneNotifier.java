/*
 * Turns an action's done-end callback into onAutoLoginSuccess on the given auto-login listener,
 * and skips the call when that listener is null.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class AutoLoginDoneNotifier implements BaseAction.DoneEndListener {
    private final IMMyself.OnAutoLoginListener listener;

    AutoLoginDoneNotifier(IMMyself.OnAutoLoginListener l) {
        listener = l;
    }

    @Override
    public final void onActionDoneEnd() {
        if (listener != null) {
            listener.onAutoLoginSuccess();
        }

    }

}
