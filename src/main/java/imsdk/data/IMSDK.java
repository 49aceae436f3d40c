/*
 * Process-wide entry point: init passes the context and app key to SdkSessionManager, and
 * getApplicationContext reads AppContext.
 */
package imsdk.data;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.facade.SdkSessionManager;

import android.content.Context;

/**
 * IMSDK 全局入口
 */
public final class IMSDK {
	/**
	 * 初始化会话：指向服务器并连接，注册网络与屏幕的监听，网络恢复时重新登录
	 */
	public static void init(Context context, String appKey) {
		SdkSessionManager.initialize(context, appKey);
		// A null context still starts the session but registers no network or screen receivers.
		if (context != null) {
			SdkSessionManager.registerConnectivityReceiver(context);
			SdkSessionManager.registerScreenReceiver(context);
		}
	}

	public static Context getApplicationContext() {
		return AppContext.getContext();
	}

	/**
	 * 数据变化回调接口
	 */
	public static interface OnDataChangedListener {
		void onDataChanged();
	}

	/**
	 * 带进度的动作回调接口
	 */
	public static interface OnActionProgressListener {
		void onSuccess();

		void onFailure(String error);

		/**
		 * A separate type from IMMyself.OnActionProgressListener despite having the same methods;
		 * one cannot stand in for the other.
		 */
		void onProgress(double progress);
	}
}
