package am.imsdk.facade;

import imsdk.data.IMMyself;

/**
 * Runnable that reports the shared SdkListeners.failureMessage to one listener; the listener is
 * called without a null check.
 */
final class FailureNotifierD2 implements Runnable {
    private final IMMyself.OnActionListener listener;

    FailureNotifierD2(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onFailure(SdkListeners.failureMessage);
    }
}
