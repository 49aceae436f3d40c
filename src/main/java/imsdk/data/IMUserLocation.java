/*
 * A Location that keeps no coordinates of its own and reads them from IMUsersMgr on every call,
 * using the UID fixed at construction.
 */
package imsdk.data;

import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;

import android.location.Location;

/**
 * 用户的位置：读取该用户本地保存的经纬度
 */
public class IMUserLocation extends Location {
	private final long mUID;

	public IMUserLocation() {
		super("IMSDK");
		// Built by IMPrivateUserInfo.getUserLocation while sCreatingLocationUID holds the user.
		mUID = IMPrivateUserInfo.sCreatingLocationUID;
	}

	@Override
	public double getLatitude() {
		IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(mUID);
		// An unknown user gives 0; setLatitude and setLongitude are not overridden, so they never
		// change what these getters return.
		return userInfo == null ? 0 : userInfo.mLatitude;
	}

	@Override
	public double getLongitude() {
		IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(mUID);
		return userInfo == null ? 0 : userInfo.mLongitude;
	}
}
