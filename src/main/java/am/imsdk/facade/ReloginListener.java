/*
 * Receives the result of the automatic re-login started by SdkSessionManager, tells the app's
 * connection listener, and clears the reconnecting flag on both outcomes.
 */
package am.imsdk.facade;

import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

final class ReloginListener implements IMMyself.OnActionListener {
    @Override
    public final void onFailure(String error) {
        if (MyselfFacade.getConnectionChangedListener() != null) {
            MyselfFacade.getConnectionChangedListener().onDisconnected(false);
        }
        // Clearing the flag lets reconnectIfNeeded try again later; while it stays true, every
        // further attempt is skipped.
        SdkSessionManager.reconnecting = false;
        DTLog.wi("===重新登录失败：" + error);
    }

    @Override
    public final void onSuccess() {
        if (MyselfFacade.getConnectionChangedListener() != null) {
            MyselfFacade.getConnectionChangedListener().onReconnected();
        }
        SdkSessionManager.reconnecting = false;
        DTLog.wi("===重新登录成功");
    }
}
