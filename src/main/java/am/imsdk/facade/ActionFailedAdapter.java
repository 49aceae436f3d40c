/*
 * Forwards a failed action's error text to the listener's onFailure, and does nothing when no
 * listener was given.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailedAdapter implements BaseAction.FailedListener {
    private final IMMyself.OnActionListener listener;

    ActionFailedAdapter(IMMyself.OnActionListener l) {
        listener = l;
    }

    @Override
    public final void onActionFailed(String errorInfo) {
        if (listener != null) {
            listener.onFailure(errorInfo);
        }
    }

}
