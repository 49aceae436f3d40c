/*
 * Forwards a task's final failure to an OnActionResultListener's onFailure; with a null listener
 * the error is dropped.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class ResultFailureForwarder implements BaseAction.FailedEndListener {
    private final IMMyself.OnActionResultListener listener;

    ResultFailureForwarder(IMMyself.OnActionResultListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onActionFailedEnd(String error) {
        if (listener != null) {
            listener.onFailure(error);
        }
    }
}
