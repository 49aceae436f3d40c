/*
 * Observer that, when notified with a Boolean, reports auto-login failure to the listener with
 * that Boolean as the database-error flag. It then passes the start time to
 * MyselfFacade.notifyLastError with the tag "autologin".
 */
package am.imsdk.facade;

import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class AutoLoginFailureObserver implements Observer {
    private final IMMyself.OnAutoLoginListener listener;
    private final long startTime;

    AutoLoginFailureObserver(IMMyself.OnAutoLoginListener l, long t) {
        listener = l;
        startTime = t;
    }

    @Override
    public final void update(Observable observable, Object data) {
        // Any other payload, null included, is logged and ignored, so neither the listener nor
        // notifyLastError runs.
        if (!(data instanceof Boolean)) {
            DTLog.e("!(data instanceof Boolean)");
            return;
        }

        boolean isDBError = (Boolean) data;

        if (listener != null) {
            listener.onAutoLoginFailure(isDBError);
        }

        MyselfFacade.notifyLastError(null, "autologin", startTime);
    }

}
