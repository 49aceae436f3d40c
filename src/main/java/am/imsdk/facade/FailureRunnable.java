/*
 * When run, passes SdkListeners.lastError, read at that moment, to the listener's onFailure;
 * syncCustomUserInfo sets the field before posting it.
 */
package am.imsdk.facade;

import imsdk.data.IMMyself;

final class FailureRunnable implements Runnable {
    private final IMMyself.OnActionListener listener;

    FailureRunnable(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onFailure(SdkListeners.lastError);
    }
}
