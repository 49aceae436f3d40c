/*
 * Observer that, on any notification and whatever its payload, reports auto-login success to the
 * listener, then passes the start time to MyselfFacade.notifySuccess tagged "autologin".
 */
package am.imsdk.facade;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class AutoLoginSuccessObserver implements Observer {
    private final long startTime;
    private final IMMyself.OnAutoLoginListener listener;

    AutoLoginSuccessObserver(IMMyself.OnAutoLoginListener l, long t) {
        listener = l;
        startTime = t;
    }

    @Override
    public final void update(Observable observable, Object data) {
        if (listener != null) {
            listener.onAutoLoginSuccess();
        }

        // This runs even when there is no listener.
        MyselfFacade.notifySuccess(null, "autologin", startTime);

    }

}
