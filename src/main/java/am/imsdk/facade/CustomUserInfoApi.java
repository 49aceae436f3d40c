package am.imsdk.facade;

import am.imsdk.command.userinfo.CustomUserInfoRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.customuserinfo.IMSDKCustomUserInfo;

/**
 * Static access to the current user's custom info; lastError starts empty so that getLastError
 * never returns null.
 */
public final class CustomUserInfoApi {
	static IMMyself.OnInitializedListener initializedListener;
	private static String lastError = "";
	
	static {
		// The observer is registered when the class loads; it calls the listener held in the
		// static field at that time.
		DTNotificationCenter.getInstance().addObserver("CustomUserInfoInitialized", new CustomUserInfoInitObserver());
	}
	
	/**
	 * Send a request with the given custom user info.
	 * @param customUserInfo
	 * @param listener
	 * @return current time in seconds
	 */
	public static long requestCustomUserInfo(String customUserInfo, IMMyself.OnActionListener listener) {
		// The timestamp is taken before validation and returned whether or not a request is sent.
		long currentTime = System.currentTimeMillis() / 1000;
		if(!IMParamJudge.isCustomUserInfoLegal(customUserInfo)) {
			if(listener != null) {
				listener.onFailure(IMParamJudge.getLastError());
			}
		} else {
			CustomUserInfoRequest customUserInfoRequest = new CustomUserInfoRequest();
			customUserInfoRequest.customUserInfo = customUserInfo;
			customUserInfoRequest.requestCallback = new CustomUserInfoFailBridge(listener);
			customUserInfoRequest.responseListener = new CustomUserInfoDoneBridge(listener);
			customUserInfoRequest.send();
		}
		
		return currentTime;
	}
	
	/**
	 * Set Initialized Listener
	 * @param listener
	 */
	public static void setInitializedListener(IMMyself.OnInitializedListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		initializedListener = listener;
	}
	
	/**
	 * Check if the user info is initialized.
	 * @return true if initialized
	 */
	public static boolean isUserInfoInitialized() {
		return IMPrivateMyself.getInstance().getCustomUserInfoInitedInFact();
	}
	
	/**
	 * Get the custom user info which is stored locally  
	 * @return custom user info
	 */
	public static String getCustomUserInfo() {
		// Before initialization this returns an empty string and sets lastError; an empty string
		// alone does not mean an error.
		if(!IMPrivateMyself.getInstance().getCustomUserInfoInitedInFact()) {
			lastError = "CustomUserInfo Module Not Initialized Yet.";
			return "";
		}
		
		return IMSDKCustomUserInfo.get(IMMyself.getCustomUserID());
	}
	
	/**
	 * Return the localized description of the last error.
	 * @return the last error (empty string if no error has been returned)
	 */
	public static String getLastError() {
		return lastError;
	}
}
