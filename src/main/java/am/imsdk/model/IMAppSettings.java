/*
 * Holds app-wide settings in one persisted singleton: the app key, the last-login and
 * one-key-login credentials, the device setup ID, customer service IDs and the auto-login flag.
 */
package am.imsdk.model;

import am.persist.PersistentModel;

/****************************************************************
 * 整个应用共用的设置：AppKey、最后一次登录的账号、一键登录账号、设备号
 ****************************************************************/
public final class IMAppSettings extends PersistentModel {
	private static volatile IMAppSettings sSingleton;

	public String mAppKey = "";
	public long mClientDataVersion;

	public String mLastLoginCustomUserID = "";
	public String mLastLoginPassword = "";
	public long mLastLoginUid;
	public String mLastLoginHttptoken = "";

	public String mOneKeyLoginCustomUserID = "";
	public String mOneKeyLoginPassword = "";

	// 设备号，由 MachineLoginRequest 从服务器取得；自动登录需要它
	public long mSetupID;

	public long mCustomerServiceUID;
	public long mCustomerServiceVersion;

	/**
	 * Auto-login stays on until setAutoLogin(false) is called.
	 */
	public boolean mAutoLogin = true;

	private IMAppSettings() {
		addDirectory("IAS");
		addDecryptedDirectory("IMAppSettings");
		mLocalFileName = "ias";
		mDecryptedLocalFileName = "IMAppSettings";
	}

	/**
	 * Double-checked locking on a volatile field, so concurrent first calls create only one
	 * instance.
	 */
	public static IMAppSettings getInstance() {
		if (sSingleton == null) {
			synchronized (IMAppSettings.class) {
				if (sSingleton == null) {
					sSingleton = new IMAppSettings();
				}
			}
		}
		return sSingleton;
	}

	/**
	 * Replaces the singleton with fresh defaults; code still holding the old instance keeps a
	 * separate object.
	 */
	public static void newInstance() {
		synchronized (IMAppSettings.class) {
			sSingleton = new IMAppSettings();
		}
	}

	public boolean getAutoLogin() {
		return mAutoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		mAutoLogin = autoLogin;
	}
}
