/*
 * A Runnable that, when run, reports IMParamJudge's latest error to the listener; the message is
 * read at run time, not at construction, and a null listener is skipped.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;

import imsdk.data.IMMyself;

final class FailureCallbackRunnable implements Runnable {
    private final IMMyself.OnActionListener listener;

    FailureCallbackRunnable(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (this.listener != null)
            this.listener.onFailure(IMParamJudge.getLastError());
    }
}
