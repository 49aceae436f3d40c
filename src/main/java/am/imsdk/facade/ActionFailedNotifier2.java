package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Passes the failure text unchanged to the caller's listener, or drops it when none is set.
 */
final class ActionFailedNotifier2 implements BaseAction.FailedListener {
    private final IMMyself.OnActionListener listener;

    ActionFailedNotifier2(IMMyself.OnActionListener l) {
        listener = l;
    }

    @Override
    public final void onActionFailed(String errorInfo) {
        if (listener != null) {
            listener.onFailure(errorInfo);
        }

    }

}
