/*
 * Logs screen-on, screen-off and unlock broadcasts with the network, login and socket state. On
 * screen on or off, it asks SdkSessionManager to re-login when the socket status is None.
 */
package am.imsdk.facade;

import am.core.network.socket.command.SocketStatusHolder.SocketStatus;
import am.foundation.lib.system.util.NetworkState;
import am.imsdk.command.CmdFactory;
import am.imsdk.t.DTLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import imsdk.data.IMMyself;

final class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * Holds the latest broadcast's action; it is overwritten on each receive and read only within
     * that call.
     */
    private String lastAction = null;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // State is sampled before branching, so the log shows the state when the broadcast
        // arrived.
        String networkType = NetworkState.getNetworkType(context);
        boolean networkAvailable = NetworkState.isAvailable(context);
        IMMyself.LoginStatus loginStatus = IMMyself.getLoginStatus();
        SocketStatus socketStatus = CmdFactory.getInstance().getSocketStatus();
        this.lastAction = intent.getAction();

        if ("android.intent.action.SCREEN_ON".equals(this.lastAction)) {
            DTLog.wi("===开屏：" + networkType + " 网络是否可用：" + networkAvailable
                    + " 登录状态：" + loginStatus
                    + " socket状态：" + socketStatus);

            // Only a socket in the None state leads to a check; reconnectIfNeeded then applies its
            // own two-minute throttle and state checks.
            if (socketStatus == SocketStatus.None)
                SdkSessionManager.reconnectIfNeeded(context);
        } else if ("android.intent.action.SCREEN_OFF".equals(this.lastAction)) {
            DTLog.wi("===锁屏：" + networkType + " 网络是否可用：" + networkAvailable
                    + " 登录状态：" + loginStatus
                    + " socket状态：" + socketStatus);

            if (socketStatus == SocketStatus.None)
                SdkSessionManager.reconnectIfNeeded(context);
        } else if ("android.intent.action.USER_PRESENT".equals(this.lastAction)) {
            DTLog.wi("===解锁：" + networkType + " 网络是否可用：" + networkAvailable
                    + " 登录状态：" + loginStatus
                    + " socket状态：" + socketStatus);
        }
    }
}
