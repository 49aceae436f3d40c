/*
 * On an action's failed-end callback, calls onAutoLoginFailure with false, ignoring the error
 * text; nothing happens when the listener is null.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class AutoLoginFailedNotifier implements BaseAction.FailedEndListener {
    private final IMMyself.OnAutoLoginListener listener;

    AutoLoginFailedNotifier(IMMyself.OnAutoLoginListener l) {
        listener = l;
    }

    @Override
    public final void onActionFailedEnd(String errorInfo) {
        if (listener != null) {
            listener.onAutoLoginFailure(false);
        }

    }

}
