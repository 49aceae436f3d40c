/*
 * Delivers the "CustomUserInfoUpdated" notification to the listeners that CustomUserInfoFacade
 * holds for the custom user ID carried as the notification data. Non-string data or an illegal ID
 * is only logged.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

final class CustomUserInfoObserver implements Observer {

    @Override
    public final void update(Observable o, Object data) {
        if (!(data instanceof String))
            DTLog.e("!(data instanceof String)");
        else {
            String customUserID = (String) data;
            if (!IMParamJudge.isCustomUserIDLegal(customUserID))
                DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
            else {
                ArrayList<WeakReference<IMSDK.OnDataChangedListener>> listeners =
                        (ArrayList<WeakReference<IMSDK.OnDataChangedListener>>) CustomUserInfoFacade.listenersByCustomUserID.get(customUserID);
                if (listeners != null && listeners.size() != 0) {
                    // Walks the shared list directly and skips cleared references. onDataChanged
                    // must not add or remove listeners for this ID, or this for-each iterator
                    // throws ConcurrentModificationException.
                    for (WeakReference<IMSDK.OnDataChangedListener> item : listeners) {
                        IMSDK.OnDataChangedListener listener = item.get();
                        if (listener != null)
                            listener.onDataChanged();
                    }
                }
            }
        }
    }
}
