/*
 * Runnable that reports the shared SdkListeners failure message to one action listener, reading
 * the message when run, not when built.
 */
package am.imsdk.facade;

import imsdk.data.IMMyself;

final class FailureMessageNotifier implements Runnable
{
    private final IMMyself.OnActionListener listener;

    FailureMessageNotifier(IMMyself.OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onFailure(SdkListeners.failureMessage);
    }
}
