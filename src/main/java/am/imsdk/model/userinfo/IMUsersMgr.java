/*
 * Keeps a two-way map between numeric UIDs and custom user IDs, persisted under the file name
 * "IUM", plus an in-memory cache of IMPrivateUserInfo objects that is left out of persistence.
 * getUserInfo resolves a UID to the current user, a cached object, or a new object read from disk.
 * It passes the UID to the IMPrivateUserInfo constructor through the static creating UID. The
 * customer-service account is special-cased in both lookup directions by its UID from
 * IMAppSettings.
 */
package am.imsdk.model.userinfo;

import am.persist.PersistentModel;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/****************************************************************
 * IM用户管理
 ****************************************************************/
public final class IMUsersMgr extends PersistentModel {
	/**
	 * volatile, so the unlocked first check in getInstance sees a fully constructed manager.
	 */
	private static volatile IMUsersMgr sSingleton;

	public long mVersionNumber;

	/**
	 * Keys are UIDs converted to strings, so lookups must use String.valueOf(uid) rather than a
	 * boxed long.
	 */
	private HashMap mMapCustomUserIDs = new HashMap(); // 保存用户的UID->用户的自定义ID
	private HashMap mMapUIDs = new HashMap(); // 保存自定义ID->用户的UID
	private ArrayList mAryPrivateUserInfos = new ArrayList(); // 用户信息列表

	private IMUsersMgr() {
		// 设置目录
		addDirectory("IPUI");

		// 解密目录
		addDecryptedDirectory("IMPrivateUserInfo");

		// 持久化IM用户信息
		mLocalFileName = "IUM";

		// 忽略列表
		addIgnoreField("mAryPrivateUserInfos");

		// 读取上一次运行的数据
		readFromFile();
	}

	private static long sCreatingUID;

	public static long getCreatingUID() {
		return sCreatingUID;
	}

	public static IMUsersMgr getInstance() {
		if (sSingleton == null) {
			synchronized (IMUsersMgr.class) {
				if (sSingleton == null) {
					sSingleton = new IMUsersMgr();
				}
			}
		}
		return sSingleton;
	}

	/**
	 * Replaces the singleton with a fresh one that rereads the saved file; callers still holding
	 * the old instance keep using it.
	 */
	public static void newInstance() {
		synchronized (IMUsersMgr.class) {
			sSingleton = new IMUsersMgr();
		}
	}

	// 根据UID获取自定义UserID
	public final String getCustomUserID(long uid) {
		if (uid == 0) {
			DTLog.e("uid == 0");
			return "";
		}

		if (uid == IMAppSettings.getInstance().mCustomerServiceUID) {
			return "#CustomerService";
		}

		Object value = mMapCustomUserIDs.get(String.valueOf(uid));
		if (value == null) {
			return "";
		} else {
			return (String) value;
		}
	}

	public final long getUID(String customUserID) {
		if (customUserID.equals("#CustomerService")) {
			return IMAppSettings.getInstance().mCustomerServiceUID;
		}

		if (mMapUIDs.get(customUserID) == null) {
			return 0;
		} else {
			DTLog.d("getUID=" + mMapUIDs.get(customUserID) + ", customUserID=" + customUserID);
			// Parsing through String.valueOf accepts a stored value whether it is a Long or a
			// String.
			return Long.parseLong(String.valueOf(mMapUIDs.get(customUserID)));
		}
	}

	// 获取用户信息
	public final IMPrivateUserInfo getUserInfo(long uid) {
		if (uid == 0) {
			DTLog.w("uid == 0");
			return null;
		}

		if (IMPrivateMyself.getInstance().getUID() == uid) {
			return IMPrivateMyself.getInstance();
		}

		Iterator iterator = mAryPrivateUserInfos.iterator();
		IMPrivateUserInfo userInfo;
		while (iterator.hasNext()) {
			userInfo = (IMPrivateUserInfo) iterator.next();
			if (userInfo.getUID() == uid) {
				return userInfo;
			}
		}

		// 内存中没有该用户信息,加载本地

		sCreatingUID = uid;
		userInfo = new IMPrivateUserInfo();
		sCreatingUID = 0;

		// 读取文件
		userInfo.readFromFile();

		// 缓存用户信息
		mAryPrivateUserInfos.add(userInfo);

		return userInfo;
	}

	public final IMPrivateUserInfo getUserInfo(String customUserID) {
		long uid = getUID(customUserID);

		if (uid == 0) {
			DTLog.e("uid == 0");
			return null;
		}

		return getUserInfo(uid);
	}

	// 保存UID->CustomUserIDs
	public final void setCustomUserIDForUID(String customUserID, long uid) {
		if (customUserID == null) {
			DTLog.e("customUserID == null");
			return;
		}

		if (customUserID.length() == 0) {
			DTLog.e("customUserID.length() == 0");
			return;
		}

		if (uid == 0) {
			DTLog.e("uid == 0");
			return;
		}

		// 判断是否已经存在
		Object value = mMapCustomUserIDs.get(String.valueOf(uid));

		// A UID already bound to a different custom ID is left unchanged, and the same pair is
		// simply written again. The reverse map is not checked, so a custom ID already mapped to
		// another UID is repointed to this one while the old UID's entry stays.
		if (value != null) {
			if (!((String) value).equals(customUserID)) {
				DTLog.e("!value.equals(customUserID),value=" + value
						+ " customUserID=" + customUserID);
				return;
			}
		}

		// 添加
		mMapCustomUserIDs.put(uid + "", customUserID);
		mMapUIDs.put(customUserID, uid);
	}
}
