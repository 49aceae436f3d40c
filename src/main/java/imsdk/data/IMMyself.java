/*
 * Static entry point for the current user. Each method forwards to MyselfFacade, except
 * getLastError, which reads IMParamJudge. The nested enum and interfaces are the callback types
 * that apps implement. init loads the settings and saved account, so it comes before login and
 * sending. Events reach the app either through the single-event setters or through one
 * IMMyselfListener that gets them all.
 */
package imsdk.data;

import am.imsdk.facade.MyselfFacade;
import am.imsdk.model.IMParamJudge;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * 当前登录用户
 * 
 * <ul>
 * <strong>该类管理当前用户的账号、登录状态与回调接口</strong>
 * </ul>
 */
public final class IMMyself {
	/**
	 * 初始化：读取设置、指向服务器、载入上次登录的账号，满足条件时自动登录
	 */
	public static boolean init(Context context, String appKey, OnAutoLoginListener autoLoginListener) {
		// The success flag is the facade's result, unchanged.
		return MyselfFacade.initialize(context, appKey, autoLoginListener);
	}

	public static boolean autoLogin(OnAutoLoginListener autoLoginListener) {
		return MyselfFacade.autoLogin(autoLoginListener);
	}

	public static String getLastError() {
		// The error text comes from IMParamJudge, the class that checks parameters, not from
		// MyselfFacade.
		return IMParamJudge.getLastError();
	}

	public static String getAppKey() {
		return MyselfFacade.getAppKey();
	}

	public static String getCustomUserID() {
		return MyselfFacade.getCustomUserID();
	}

	public static boolean setCustomUserID(String customUserID) {
		return MyselfFacade.setCustomUserID(customUserID);
	}

	public static String getPassword() {
		return MyselfFacade.getPassword();
	}

	public static boolean setPassword(String password) {
		return MyselfFacade.setPassword(password);
	}

	public static LoginStatus getLoginStatus() {
		return MyselfFacade.getLoginStatus();
	}

	public static boolean isLogined() {
		return MyselfFacade.isLogined();
	}

	public static long register(long timeoutSeconds, OnActionListener actionListener) {
		return MyselfFacade.register(timeoutSeconds, actionListener);
	}

	public static long login(long timeoutSeconds, OnActionListener actionListener) {
		// This overload goes to loginPure, a facade path separate from the one the temp-user
		// overload below uses.
		return MyselfFacade.loginPure(timeoutSeconds, actionListener);
	}

	/**
	 * 登录；isTempIMUser 为 true 时一键登录
	 */
	public static long login(boolean isTempIMUser, long timeoutSeconds, OnActionListener actionListener) {
		return MyselfFacade.login(0, isTempIMUser, timeoutSeconds, actionListener);
	}

	public static void logout() {
		MyselfFacade.logout();
	}

	public static void changePassword(String oldPassword, String newPassword, long timeoutSeconds,
			OnActionListener actionListener) {
		MyselfFacade.changePassword(oldPassword, newPassword, timeoutSeconds, actionListener);
	}

	public static long sendText(String text, String toCustomUserID) {
		// No timeout or listener here; sendTextDefault supplies the rest.
		return MyselfFacade.sendTextDefault(text, toCustomUserID);
	}

	public static long sendText(String text, String toCustomUserID, long timeoutSeconds,
			OnActionListener actionListener) {
		return MyselfFacade.sendText(text, toCustomUserID, timeoutSeconds, actionListener);
	}

	public static long sendBitmap(Bitmap bitmap, String toCustomUserID, long timeoutSeconds,
			OnActionProgressListener actionListener) {
		return MyselfFacade.sendBitmap(bitmap, toCustomUserID, timeoutSeconds, actionListener);
	}

	public static void setOnConnectionChangedListener(OnConnectionChangedListener listener) {
		MyselfFacade.setConnectionChangedListener(listener);
	}

	public static void setOnLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
		MyselfFacade.setLoginStatusChangedListener(listener);
	}

	public static void setOnReceiveTextListener(OnReceiveTextListener listener) {
		MyselfFacade.setReceiveTextListener(listener);
	}

	public static void setOnReceiveBitmapListener(OnReceiveBitmapListener listener) {
		MyselfFacade.setReceiveBitmapListener(listener);
	}

	/**
	 * One listener for every event kind, as an alternative to the single-event setters above.
	 */
	public static void setListener(IMMyselfListener listener) {
		MyselfFacade.setImMyselfListener(listener);
	}

	/**
	 * 登录状态
	 */
	public static enum LoginStatus {
		None, Logining, AutoLogining, Reconnecting, Logined
	}

	/**
	 * 动作的回调接口
	 */
	public static interface OnActionListener {
		void onSuccess();

		void onFailure(String error);
	}

	/**
	 * 带进度的动作回调接口
	 */
	public static interface OnActionProgressListener {
		void onSuccess();

		void onFailure(String error);

		void onProgress(double progress);
	}

	/**
	 * 带结果的动作回调接口
	 */
	public static interface OnActionResultListener {
		void onSuccess(Object result);

		void onFailure(String error);
	}

	/**
	 * 下载动作回调接口
	 */
	public static interface OnActionDownloadProgressListener {
		void onProgress(double progress);

		void onSuccess(Object result);

		void onFailure(String error);
	}

	/**
	 * 自动登录回调接口
	 */
	public static interface OnAutoLoginListener {
		void onAutoLoginBegan();

		void onAutoLoginSuccess();

		/**
		 * conflict tells a failure caused by a login clash apart from other failures.
		 */
		void onAutoLoginFailure(boolean conflict);
	}

	/**
	 * 模块初始化完成回调接口
	 */
	public static interface OnInitializedListener {
		void onInitialized();
	}

	/**
	 * 接收文本消息回调接口
	 */
	public static interface OnReceiveTextListener {
		void onReceiveText(String text, String fromCustomUserID, long serverSendTime);

		/**
		 * System text has no sender, only the server time.
		 */
		void onReceiveSystemText(String text, long serverSendTime);
	}

	/**
	 * 接收图片消息回调接口
	 */
	public static interface OnReceiveBitmapListener {
		void onReceiveBitmapMessage(String messageID, String fromCustomUserID, long serverSendTime);

		void onReceiveBitmapProgress(double progress, String messageID, String fromCustomUserID,
				long serverSendTime);

		/**
		 * All three bitmap callbacks carry the same messageID, sender and time, so an app can link
		 * progress and the final bitmap to the message it announced.
		 */
		void onReceiveBitmap(Bitmap bitmap, String messageID, String fromCustomUserID, long serverSendTime);
	}

	/**
	 * 登录状态变化回调接口
	 */
	public static interface OnLoginStatusChangedListener {
		void onLoginStatusChanged(LoginStatus oldStatus, LoginStatus newStatus);
	}

	/**
	 * 连接状态变化回调接口
	 */
	public static interface OnConnectionChangedListener {
		void onDisconnected(boolean loginConflict);

		void onReconnected();
	}

	/**
	 * 全部事件的回调接口
	 */
	public static interface IMMyselfListener {
		/**
		 * actionType and clientActionTime identify which action the success or failure belongs to.
		 */
		void onActionSuccess(String actionType, long clientActionTime);

		void onActionFailure(String actionType, String error, long clientActionTime);

		void onDisconnected(boolean loginConflict);

		void onReceiveText(String text, String fromCustomUserID, long serverActionTime);

		void onReceiveSystemText(String text, long serverActionTime);

		void onReceiveBitmapMessage(String messageID, String fromCustomUserID, long serverActionTime);

		void onReceiveBitmapProgress(double progress, String messageID, String fromCustomUserID,
				long serverActionTime);

		void onReceiveBitmap(Bitmap bitmap, String messageID, String fromCustomUserID, long serverActionTime);
	}

	/**
	 * 检查一个用户ID是否存在的回调接口
	 */
	public static interface OnCheckCIDExistActionListener {
		void onSuccess(boolean exist);

		void onFailure(String error);
	}

	/**
	 * 批量检查用户ID是否存在的回调接口，成功时给出存在的用户ID
	 */
	public static interface OnBatchCheckCIDExistActionListener {
		/**
		 * The list holds only the IDs found to exist; a missing ID is simply absent from it.
		 */
		void onSuccess(List existCustomUserIDs);

		void onFailure(String error);
	}
}
