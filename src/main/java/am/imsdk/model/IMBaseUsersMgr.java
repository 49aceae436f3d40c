/*
 * Keeps a persisted list of users as two parallel lists, UIDs and custom user IDs, where the same
 * index names the same user. Each change removes or inserts at the same index in both lists to
 * keep them aligned.
 */
package am.imsdk.model;

import am.imsdk.model.userinfo.IMUsersMgr;
import am.persist.PersistentModel;

import java.util.ArrayList;
import java.util.List;

/****************************************************************
 * 用户列表的基类：两个并行的列表，UID 与自定义用户ID，一一对应
 ****************************************************************/
public class IMBaseUsersMgr extends PersistentModel {
	public long mUID;
	public ArrayList mUIDsList = new ArrayList();
	public ArrayList mCustomUserIDsList = new ArrayList();

	public IMBaseUsersMgr() {
		// 列表在本类中，子类保存时也要保存
		mLevel = 2;
	}

	public long getUID() {
		return mUID;
	}

	public ArrayList getUIDList() {
		return mUIDsList;
	}

	public ArrayList getCustomUserIDsList() {
		return mCustomUserIDsList;
	}

	public boolean contains(String customUserID) {
		return mCustomUserIDsList.contains(customUserID);
	}

	/**
	 * 插入到最前面（最新的在前）；已存在的先移除
	 */
	public boolean insert(String customUserID) {
		// Moves an existing entry to the front, e.g. [b, a] then insert(a) gives [a, b]; the
		// result is always true.
		int index = mCustomUserIDsList.indexOf(customUserID);
		if (index >= 0) {
			mCustomUserIDsList.remove(index);
			mUIDsList.remove(index);
		}
		mCustomUserIDsList.add(0, customUserID);
		mUIDsList.add(0, Long.valueOf(IMUsersMgr.getInstance().getUID(customUserID)));
		return true;
	}

	public void add(long uid) {
		// Appends only new UIDs, so adding a duplicate leaves the order unchanged.
		if (indexOf(uid) >= 0) {
			return;
		}
		mUIDsList.add(Long.valueOf(uid));
		mCustomUserIDsList.add(IMUsersMgr.getInstance().getCustomUserID(uid));
	}

	public void add(List uids) {
		for (int i = 0; i < uids.size(); i++) {
			// String.valueOf then parseLong accepts Long, Integer or numeric string elements;
			// anything else throws NumberFormatException.
			add(Long.parseLong(String.valueOf(uids.get(i))));
		}
	}

	public void remove(long uid) {
		int index = indexOf(uid);
		if (index >= 0) {
			mUIDsList.remove(index);
			mCustomUserIDsList.remove(index);
		}
	}

	public void clear() {
		mUIDsList.clear();
		mCustomUserIDsList.clear();
	}

	/**
	 * 替换整个列表，返回是否有变化
	 */
	public boolean setUIDList(ArrayList uids) {
		ArrayList oldUIDs = new ArrayList(mUIDsList);
		clear();
		if (uids != null) {
			add(uids);
		}
		// Order counts as a change, e.g. [1, 2] replaced by [2, 1] returns true.
		return !oldUIDs.equals(mUIDsList);
	}

	private int indexOf(long uid) {
		for (int i = 0; i < mUIDsList.size(); i++) {
			// Compares numerically so stored values of any numeric type match.
			if (Long.parseLong(String.valueOf(mUIDsList.get(i))) == uid) {
				return i;
			}
		}
		return -1;
	}
}
