/*
 * Fires NicknameManager's initialized listener when the nickname module signals readiness, but
 * only while the user is logged in and a listener is set.
 */
package am.imsdk.facade;

import am.imsdk.model.IMPrivateMyself;

import java.util.Observable;
import java.util.Observer;

final class NicknameModuleObserver implements Observer {
    /**
     * @category 处理模块初始化完成事件。
     */
    @Override
    public final void update(Observable o, Object arg) {
        if (IMPrivateMyself.getInstance().isLogined() && NicknameManager.onInitializedListener != null)
            NicknameManager.onInitializedListener.onInitialized();
    }
}
