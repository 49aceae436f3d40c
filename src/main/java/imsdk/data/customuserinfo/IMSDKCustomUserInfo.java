/*
 * Looks up one user's locally saved custom info text by custom user ID, through
 * CustomUserInfoFacade.
 */
package imsdk.data.customuserinfo;

import am.imsdk.facade.CustomUserInfoFacade;

/**
 * 用户的自定义信息
 */
public final class IMSDKCustomUserInfo {

	/**
	 * 本地保存的某个用户的自定义信息（未知用户为 ""）
	 */
	public static String get(String customUserID) {
		return CustomUserInfoFacade.getCustomUserInfoText(customUserID);
	}
}
