package imsdk.data;

import am.foundation.lib.runtime.app.AppContext;

import android.content.Context;

/**
 * IMSDK 全局入口
 */
public final class IMSDK {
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

		void onProgress(double progress);
	}
}
