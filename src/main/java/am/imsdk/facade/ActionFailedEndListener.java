/*
 * Adapts a task's final-failure callback to the public action listener, passing the error text
 * through unchanged.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ActionFailedEndListener implements BaseAction.FailedEndListener {
    private final IMMyself.OnActionListener listener;

    ActionFailedEndListener(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailedEnd(String errorReason) {
        // A null listener means failures are silently ignored.
        if (listener != null) {
            listener.onFailure(errorReason);
        }
    }
}
