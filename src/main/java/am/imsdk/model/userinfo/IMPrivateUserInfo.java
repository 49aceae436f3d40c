/*
 * Caches one user's profile on disk, keyed by UID, and derives the photo file ID and nickname from
 * its JSON base info. Instances take their UID from IMUsersMgr.getCreatingUID, so they must be
 * created while that manager has set its creating UID; only IMPrivateMyself may be built without
 * one. The custom user ID and location are not persisted: the first is looked up lazily from
 * IMUsersMgr, and the second is built on first request.
 */
package am.imsdk.model.userinfo;

import am.persist.PersistentModel;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.IMUserLocation;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPrivateUserInfo extends PersistentModel {
	public IMPrivateUserInfo() {
		// 不持久化成员变量定义
		addIgnoreField("mUserLocation");
		addIgnoreField("mCustomUserID");

		// 设置目录
		addDirectory("IPUI");

		// 解密目录
		addDecryptedDirectory("IMPrivateUserInfo");

		// The UID cannot be passed in; it is read from static state that IMUsersMgr.getUserInfo
		// sets just before construction and clears just after.
		if (IMUsersMgr.getCreatingUID() == 0 && !(this instanceof IMPrivateMyself)) {
			DTLog.e("IMUsersMgr.getCreatingUID() == 0 && !(this instanceof IMPrivateMyself)");
		}
		mUID = IMUsersMgr.getCreatingUID();
	}

	protected int mUserType = 0;
	protected long mUID;
	private String mCustomUserID = ""; // IMUsersMgr.mMapCustomUserIDs
	private IMUserLocation mUserLocation;
	public String mAppKeyLogin = "";
	public String mPlatformLogin = "";
	protected String mBaseInfo = ""; // 用户基本信息
	public String mExInfo = ""; // 用户附加信息
	protected JSONObject mBaseInfoJsonObject = new JSONObject();
	protected String mMainPhotoFileID = "";
	protected String mNickname = "";
	public double mLatitude;
	public double mLongitude;
	public long mLastUpdateTime;

	/**
	 * Static hand-off set to this user's UID only while the IMUserLocation constructor runs, and
	 * back to 0 after.
	 */
	public static long sCreatingLocationUID;

	@Override
	public boolean generateLocalFullPath() {
		// 使用UID生成文件名
		if (mUID == 0) {
			return false;
		}

		mLocalFileName = DTTool.getEncodedString(mUID);
		mDecryptedLocalFileName = mUID + "";

		return true;
	}

	public int getUserType() {
		return mUserType;
	}

	public long getUID() {
		return mUID;
	}

	public String getCustomUserID() {
		if (mUID == 0) {
			return "";
		}

		// An empty cached value triggers a lookup on each call, so a user not yet mapped in
		// IMUsersMgr is re-queried every time until a mapping exists.
		if (mCustomUserID.length() == 0) {
			mCustomUserID = IMUsersMgr.getInstance().getCustomUserID(mUID);
		}

		return mCustomUserID;
	}

	public String getCustomUserInfo() {
		return mExInfo;
	}

	// 用户位置信息
	public IMUserLocation getUserLocation() {
		if (mUserLocation == null) {
			sCreatingLocationUID = mUID;
			mUserLocation = new IMUserLocation();
			sCreatingLocationUID = 0;
		}
		return mUserLocation;
	}

	public String getBaseInfo() {
		return mBaseInfo;
	}

	public void setBaseInfo(String baseInfo) {
		// Null, empty or unchanged input is ignored, so derived fields are rebuilt only when the
		// text changes.
		if (baseInfo == null || baseInfo.length() == 0 || mBaseInfo.equals(baseInfo)) {
			return;
		}
		mBaseInfo = baseInfo;
		// Derived fields are cleared before parsing, so a parse failure leaves them empty while
		// mBaseInfo keeps the new, unparsable text. For {"p":"f1","n":"Tom"} the photo ID becomes
		// "f1" and the nickname "Tom"; a missing key leaves that field empty.
		mBaseInfoJsonObject = new JSONObject();
		mMainPhotoFileID = "";
		mNickname = "";
		try {
			mBaseInfoJsonObject = new JSONObject(mBaseInfo);
			if (mBaseInfoJsonObject.has("p")) {
				mMainPhotoFileID = mBaseInfoJsonObject.getString("p");
			}
			if (mBaseInfoJsonObject.has("n")) {
				mNickname = mBaseInfoJsonObject.getString("n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("mBaseInfoJsonObject.get error! mBaseInfo=" + mBaseInfo);
			return;
		}

		if (mMainPhotoFileID == null) {
			mMainPhotoFileID = "";
		}

		if (mNickname == null) {
			mNickname = "";
		}

	}

	public String getMainPhotoFileID() {
		if (mMainPhotoFileID == null) {
			mMainPhotoFileID = "";
		}
		return mMainPhotoFileID;
	}

	public String getNickname() {
		if (mNickname == null) {
			mNickname = "";
		}
		return mNickname;
	}

	public void setUserType(int userType) {
		mUserType = userType;
	}
}
