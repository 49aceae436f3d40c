/*
 * Adapts a task's failure callback to a caller's OnActionListener by passing the error text to
 * onFailure; with a null listener the failure is dropped.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailureForwarder implements BaseAction.FailedListener {
    private final IMMyself.OnActionListener listener;

    ActionFailureForwarder(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailed(String error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
