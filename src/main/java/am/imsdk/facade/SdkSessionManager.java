/*
 * Owns SDK start-up and automatic re-login. initialize stores the context and points the command
 * layer at either built-in or properties-file server settings. It wipes local data when the app
 * key changes or the stored data version is not positive, then connects the socket if it is not
 * already connected. The broadcast receivers registered here, and tryReconnect, all lead into
 * reconnectIfNeeded. That method logs in again with the last saved credentials only when two
 * minutes have passed since initialize, the network is up and no login or connect is under way.
 * The reconnecting flag, cleared by ReloginListener, keeps a second attempt from starting while
 * one is pending.
 */
package am.imsdk.facade;

import am.foundation.lib.boot.Bootstrap;
import am.foundation.lib.runtime.app.AppContext;
import am.core.network.socket.command.SocketStatusHolder.SocketStatus;
import am.persist.DataCleaner;
import am.foundation.lib.system.util.NetworkState;
import am.imsdk.command.CmdFactory;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import imsdk.data.IMMyself;

import java.util.Properties;

public final class SdkSessionManager {
    /**
     * Stored first in initialize, before validation, so it is kept even when that call then fails.
     */
    private static Context appContext;
    /**
     * Milliseconds of the last initialize call; the only moment reconnectIfNeeded measures its
     * wait against.
     */
    private static long lastActionTime = 0L;

    /**
     * True from the start of a re-login until ReloginListener reports its result.
     */
    static boolean reconnecting = false;
    private static BroadcastReceiver screenReceiver;
    private static BroadcastReceiver connectivityReceiver;

    public static Context getAppContext() {
        return appContext;
    }

    public static void registerConnectivityReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Each call registers a new receiver and keeps only the latest one in the field.
        SdkSessionManager.connectivityReceiver = new ConnectivityReceiver();
        context.registerReceiver(SdkSessionManager.connectivityReceiver, filter);
    }

    public static void initialize(Context context, String appKey) {
        appContext = context;
        SdkSessionManager.lastActionTime = System.currentTimeMillis();

        // Failures are reported only through IMParamJudge.setLastError; the method still returns
        // normally.
        if (context == null) {
            IMParamJudge.setLastError("context couldn't be null");
        } else if (!IMParamJudge.isAppKeyLegal(appKey)) {
            IMParamJudge.setLastError("appKey is illegal");
        } else {
            // Configuration and Bootstrap run only when AppContext holds a different context. A
            // repeat call with the same context skips them but still runs the data checks and
            // connect below.
            if (AppContext.getContext() != context) {
                AppContext.setContext(context);
                AppContext.setAppName("IMSDK.im");
                Bootstrap.init();

                Properties prop = AppContext.getProperties();
                String imDomain = (String)prop.get("im_domain");
                String imIP = (String)prop.get("im_ip");
                String imPort = (String)prop.get("im_port");

                // The built-in settings are used unless both im_ip and im_port are present;
                // im_domain alone does not switch to custom settings.
                if (imIP == null || imPort == null) {
                    CmdFactory.getInstance().setSisDomain("sis.chat-service.example");
                    CmdFactory.getInstance().setSisAddress("203.0.113.10:18000");
                    CmdFactory.getInstance().setIMDomain("msg.chat-service.example");
                    CmdFactory.getInstance().setIMAddress("203.0.113.20:443");
                    CmdFactory.getInstance().setAppKey(appKey);
                    CmdFactory.getInstance().applyDefaultConfig();
                } else {
                    String sisDomain = (String)prop.get("sis_domain");
                    String sisIP = (String)prop.get("sis_ip");
                    String sisPort = (String)prop.get("sis_port");

                    // The sis_* values set the sis domain and address; im_domain and the
                    // im_ip:im_port pair set the IM ones.
                    if (sisDomain != null && sisIP != null && sisPort != null) {
                        // Applied only when all three sis_* keys are present; otherwise no sis
                        // settings are set here.
                        CmdFactory.getInstance().setSisDomain(sisDomain);
                        CmdFactory.getInstance().setSisAddress(sisIP + ":" + sisPort);
                    }

                    if (imDomain != null) {
                        CmdFactory.getInstance().setIMDomain(imDomain);
                    }

                    // Joined as ip:port, with neither value checked.
                    CmdFactory.getInstance().setIMAddress(imIP + ":" + imPort);
                    CmdFactory.getInstance().setAppKey(appKey);
                    CmdFactory.getInstance().applyCustomConfig();
                }
            }

            // Settings must be loaded before the app key comparison below.
            IMAppSettings.getInstance().readFromFile();

            // A saved app key that differs means the local data belongs to another key. The data
            // directory is cleared, the settings are recreated and re-read, and the new key is
            // saved, so the wipe happens once per change.
            if (!IMAppSettings.getInstance().mAppKey.equals(appKey)) {
                DataCleaner.clear(AppContext.getDataDir());
                IMAppSettings.newInstance();
                IMAppSettings.getInstance().readFromFile();
                IMAppSettings.getInstance().mAppKey = appKey;
                IMAppSettings.getInstance().saveFile();
            }

            // A data version of 0 or below wipes the data directory and resets the user cache,
            // then records version 1 so the wipe does not repeat once saved.
            if (IMAppSettings.getInstance().mClientDataVersion <= 0) {
                DataCleaner.clear(AppContext.getDataDir());
                IMUsersMgr.newInstance();
                IMAppSettings.getInstance().mClientDataVersion = 1;
                IMAppSettings.getInstance().saveFile();
            }

            // Connect is skipped when the socket already reports Connected.
            if (CmdFactory.getInstance().getSocketStatus() != SocketStatus.Connected)
                CmdFactory.getInstance().connect();
        }
    }

    /**
     * 尝试重新连接服务器
     */
    public static void tryReconnect() {
        // Does nothing until initialize has stored a context.
        if (null != appContext)
            reconnectIfNeeded(appContext);
    }

    public static void registerScreenReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        SdkSessionManager.screenReceiver = new ScreenStateReceiver();
        context.registerReceiver(SdkSessionManager.screenReceiver, filter);
    }

    static void reconnectIfNeeded(Context context) {
        // Throttle: acts only when at least 120000 ms (two minutes) have passed since initialize.
        // For example, with initialize at time T, a broadcast at T+60 s does nothing, and one at
        // T+150 s goes on to the state checks.
        if (System.currentTimeMillis() - SdkSessionManager.lastActionTime >= 120000L) {
            String networkType = NetworkState.getNetworkType(context);
            boolean networkAvailable = NetworkState.isAvailable(context);
            IMMyself.LoginStatus loginStatus = IMMyself.getLoginStatus();
            SocketStatus socketStatus = CmdFactory.getInstance().getSocketStatus();

            Log.i("imsdk", "===当前网络状态是：" + networkType + " 网络是否可用：" + networkAvailable
                    + " 登录状态：" + loginStatus + " socket状态：" + socketStatus);

            // Skips when the network is down, a re-login from here is pending, a login or
            // reconnect is already in progress, or the socket is mid-connect.
            if (networkAvailable && !SdkSessionManager.reconnecting && loginStatus != IMMyself.LoginStatus.AutoLogining
                    && loginStatus != IMMyself.LoginStatus.Logining && loginStatus != IMMyself.LoginStatus.Reconnecting
                    && socketStatus != SocketStatus.Connecting) {
                // Set before login is called, so broadcasts that arrive meanwhile cannot start a
                // second attempt.
                SdkSessionManager.reconnecting = true;
                // Login and socket status are both forced to None before the login call.
                IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.None);
                CmdFactory.getInstance().setSocketStatus(SocketStatus.None);
                // Reloaded from file so the last saved custom user ID and password are used.
                IMAppSettings.getInstance().readFromFile();
                DTLog.wi("===重新登录参数 cid：" + IMAppSettings.getInstance().mLastLoginCustomUserID);
                // Only a mask is logged in place of the password.
                DTLog.wi("===重新登录参数 pwd：******");
                IMMyself.setCustomUserID(IMAppSettings.getInstance().mLastLoginCustomUserID);
                IMMyself.setPassword(IMAppSettings.getInstance().mLastLoginPassword);
                // The outcome reaches ReloginListener, which reports it and clears reconnecting.
                IMMyself.login(false, 10L, new ReloginListener());
            }
        }
    }
}
