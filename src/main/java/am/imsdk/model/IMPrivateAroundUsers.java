/*
 * Holds position, a state value and a page counter for one user list, kept as a lazily created
 * singleton that newInstance can replace. The constructor reads saved data only when the current
 * self singleton already has a non-zero UID.
 */
package am.imsdk.model;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

public final class IMPrivateAroundUsers extends IMBaseUsersMgr {

	private static volatile IMPrivateAroundUsers sSingleton = null;

	public static IMPrivateAroundUsers getInstance() {
		if (sSingleton == null) {
			synchronized (IMPrivateAroundUsers.class) {
				if (sSingleton == null) {
					sSingleton = new IMPrivateAroundUsers();
				}
			}
		}
		return sSingleton;
	}

	public static void newInstance() {
		synchronized (IMPrivateAroundUsers.class) {
			sSingleton = new IMPrivateAroundUsers();
		}
	}

	public IMPrivateAroundUsers() {
		addDirectory("IAUM");
		addDecryptedDirectory("IMAroundUsersMgr");

		addIgnoreField("mState");
		addIgnoreField("mUID");
		addIgnoreField("mPage");

		// With UID 0 no file is read, so every field keeps its default below.
		mUID = IMPrivateMyself.getInstance().getUID();
		if (mUID != 0) {
			readFromFile();
		}
	}

	public double mLatitude = 0;
	public double mLongitude = 0;
	public IMMyselfAround.State mState = IMMyselfAround.State.Normal;
	public int mPage = 0;

	// 获得最后一页用户数据
	public final ArrayList getUsersInLastPage() {
		// Pages hold 28 IDs each. With 60 IDs, page = 59/28 = 2, so indexes 56..59 are returned.
		// With an empty list, (0-1)/28 truncates to 0, so the loop never runs and an empty list
		// comes back.
		int page = (mCustomUserIDsList.size() - 1) / 28; // 0base
		ArrayList ary = new ArrayList();
		for (int i = (page * 28); i < mCustomUserIDsList.size(); i++) {
			ary.add(mCustomUserIDsList.get(i));
		}

		return ary;
	}

}
