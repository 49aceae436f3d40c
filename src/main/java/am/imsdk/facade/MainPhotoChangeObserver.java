/*
 * Handles main-photo update notifications by looking up the user ID in MainPhotoHelper's observer
 * map. It then calls onDataChanged on every listener still referenced for that user.
 */
package am.imsdk.facade;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import imsdk.data.IMSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

// 用户的主图改变了
final class MainPhotoChangeObserver implements Observer {

    @Override
    public final void update(Observable o, Object data) {

        // 1. 收到的数据不正确
        if (!(data instanceof String)) {
            DTLog.e("!(data instanceof String)");

            return;
        }

        // 2. 检查用户id是否合法
        String customUserID = (String) data;
        // Illegal IDs are logged and ignored without touching the map.
        if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
            DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");

            return;
        }

        // 3. 查找观察这个用户的观察者列表
        ArrayList<WeakReference<IMSDK.OnDataChangedListener>> list = MainPhotoHelper.observers.get(customUserID);
        // A user with no registered observers leaves nothing to notify.
        if ((list == null) || (list.size() == 0)) {
            return;
        }

        // 4. 通知列表中的所有观察者
        for (WeakReference<IMSDK.OnDataChangedListener> ref : list) {
            // Cleared weak references are skipped but stay in the list.
            if (ref.get() != null) {
                ref.get().onDataChanged();
            }
        }
    }
}
