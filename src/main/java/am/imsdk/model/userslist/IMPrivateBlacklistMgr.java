/*
 * Holds the blacklist of the signed-in account, stored in a file named by that account's uid. The
 * constructor takes the uid from IMPrivateMyself and reads the file only when the uid is non-zero.
 * newInstance replaces the singleton, so the next caller gets an object built for whoever is
 * signed in then.
 */
package am.imsdk.model.userslist;

import am.imsdk.model.IMBaseUsersMgr;
import am.imsdk.model.IMPrivateMyself;

/****************************************************************
 * 黑名单列表（按当前登录用户保存）
 ****************************************************************/
public final class IMPrivateBlacklistMgr extends IMBaseUsersMgr {

	private static volatile IMPrivateBlacklistMgr sSingleton = null;

	public static IMPrivateBlacklistMgr getInstance() {
		if (sSingleton == null) {
			synchronized (IMPrivateBlacklistMgr.class) {
				if (sSingleton == null) {
					sSingleton = new IMPrivateBlacklistMgr();
				}
			}
		}
		return sSingleton;
	}

	public static void newInstance() {
		synchronized (IMPrivateBlacklistMgr.class) {
			sSingleton = new IMPrivateBlacklistMgr();
		}
	}

	public IMPrivateBlacklistMgr() {
		addDirectory("IPBM");
		addDecryptedDirectory("IMPrivateBlacklistMgr");

		// mUID is marked as an ignored field; its value comes from IMPrivateMyself just below, not
		// from the file.
		addIgnoreField("mUID");

		mUID = IMPrivateMyself.getInstance().getUID();
		if (mUID != 0) {
			readFromFile();
		}
	}

	@Override
	public boolean generateLocalFullPath() {
		// A zero uid means no account is signed in, so there is no file to name.
		if (mUID == 0) {
			return false;
		}

		mLocalFileName = mUID + "";
		mDecryptedLocalFileName = mUID + "";

		return true;
	}
}
