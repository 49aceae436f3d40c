/*
 * Holds the friends list of the signed-in account, stored in a file named by that account's uid.
 * The constructor takes the uid from IMPrivateMyself and reads the file only when the uid is
 * non-zero. newInstance replaces the singleton, so the next caller gets an object built for
 * whoever is signed in then.
 */
package am.imsdk.model.userslist;

import am.imsdk.model.IMBaseUsersMgr;
import am.imsdk.model.IMPrivateMyself;

/****************************************************************
 * 好友列表（按当前登录用户保存）
 ****************************************************************/
public final class IMPrivateFriendsMgr extends IMBaseUsersMgr {

	private static volatile IMPrivateFriendsMgr sSingleton = null;

	public static IMPrivateFriendsMgr getInstance() {
		if (sSingleton == null) {
			synchronized (IMPrivateFriendsMgr.class) {
				if (sSingleton == null) {
					sSingleton = new IMPrivateFriendsMgr();
				}
			}
		}
		return sSingleton;
	}

	public static void newInstance() {
		synchronized (IMPrivateFriendsMgr.class) {
			sSingleton = new IMPrivateFriendsMgr();
		}
	}

	public IMPrivateFriendsMgr() {
		addDirectory("IPFM");
		addDecryptedDirectory("IMPrivateFriendsMgr");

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
