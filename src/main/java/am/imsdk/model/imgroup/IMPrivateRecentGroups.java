/*
 * Keeps the logged-in user's recent group conversations as a persisted list of group IDs with no
 * duplicates. The constructor maps a renamed field onto the list, sets a per-user path and reads
 * the file only if a user is logged in. setUID retargets the path and empties the list when the
 * user changes. getInstance lazily creates one shared instance and newInstance replaces it. The
 * mutators return true only when the list actually changed, and none of them writes the file.
 */
package am.imsdk.model.imgroup;

import am.persist.PersistentModel;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 本地群会话列表
 *
 */
public final class IMPrivateRecentGroups extends PersistentModel
{
	/** 单例 */
	private static volatile IMPrivateRecentGroups sSingleton = null;
	/** 用户id */
	protected long mUID;
	/** 群id数组 */
	protected ArrayList<String> mGroupIDsList = new ArrayList<String>();
	
	
	/**
	 * 构造，当前用户已登录时读取本地文件
	 */
	public IMPrivateRecentGroups()
	{
		super();
		
		// Stored data holding the list under mAryGroupIDs loads into mGroupIDsList.
		this.addRenameField("mAryGroupIDs", "mGroupIDsList");
		
		if (IMPrivateMyself.getInstance().getUID() > 0)
		{
			this.mUID = IMPrivateMyself.getInstance().getUID();
			
			addDirectory("ITM");
			addDecryptedDirectory("IMTeamMsg");
			
			this.addDirectory(DTTool.getEncodedString(this.mUID));
			this.addDecryptedDirectory(this.mUID + "");
			
			this.mLocalFileName = "IRG";
			this.mDecryptedLocalFileName = "IMRecentGroups";
			this.readFromFile();
		}
	}
	
	
	/**
	 * 获取单例
	 * @return 单例对象
	 */
	public static IMPrivateRecentGroups getInstance()
	{
		// Double-checked locking; volatile publishes the instance built inside the lock.
		if (sSingleton == null)
		{
			synchronized (IMPrivateRecentGroups.class)
			{
				if (sSingleton == null)
				{
					sSingleton = new IMPrivateRecentGroups();
				}
			}
		}
		
		return sSingleton;
	}
	
	
	/**
	 * 重新创建单例
	 */
	public static void newInstance()
	{
		synchronized (IMPrivateRecentGroups.class)
		{
			// Replaces the shared instance unconditionally; old references keep the old list.
			sSingleton = new IMPrivateRecentGroups();
		}
	}
	
	
	/**
	 * 添加会话到最近会话列表
	 * @param strGroupID　群id
	 * @return　是否成功
	 */
	public final boolean add(String strGroupID)
	{
		if (!IMParamJudge.isGroupIDLegal(strGroupID))
		{
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + strGroupID);
			return false;
		}

		if (strGroupID.length() == 0)
		{
			DTLog.e("groupID.length() == 0");
			return false;
		}

		// Duplicates are rejected, so false here means the list is unchanged even though the ID
		// was legal.
		if (this.mGroupIDsList.contains(strGroupID))
		{
			return false;
		}
		
		// Appends at the end, whereas insert puts the ID at the front.
		this.mGroupIDsList.add(strGroupID);		
		
		return true;
	}
	
	
	/**
	 * 添加新群到最近会话列表
	 * @param aryGroupIDs　群id数组
	 * @return　是否成功
	 */
	public final boolean add(ArrayList aryGroupIDs)
	{
		// Only duplicates are filtered, including repeats within the batch; e.g. list ["a"] with
		// batch ["a","b","b"] becomes ["a","b"] and returns true.
		if (aryGroupIDs.size() == 0)
		{
			return false;
		}
				
		boolean bHasObjectUpdated = false;
		
		String strGroupID;
		Iterator it = aryGroupIDs.iterator();
		while (it.hasNext())
		{
			strGroupID = (String)it.next();
			if (this.mGroupIDsList.contains(strGroupID))
			{
				continue;
			}
			
			this.mGroupIDsList.add(strGroupID);
			
			bHasObjectUpdated = true;
		}
		
		return bHasObjectUpdated;
	}
	
	
	/**
	 * 清空最近会话列表
	 * @return　是否成功
	 */
	public final boolean clear()
	{
		// An already empty list returns false, so the result tells whether anything was removed.
		if (this.mGroupIDsList.size() == 0)
		{
			return false;
		}
		
		this.mGroupIDsList.clear();
		
		return true;
	}
	
	
	/**
	 * 判断群id是否已存在
	 * @param strGroupID　群id
	 * @return 是否存在
	 */
	public final boolean contains(String strGroupID)
	{
		if (!IMParamJudge.isGroupIDLegal(strGroupID))
		{
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + strGroupID);
			return false;
		}
		
		return this.mGroupIDsList.contains(strGroupID);
	}
	
	
	@Override
	public final boolean generateLocalFullPath()
	{
		// Paths are set in the constructor or setUID, so this only checks that a user is present.
		if (this.mUID > 0)
		{
			return true;
		}
		return false;
	}
	
	
	/**
	 * 获取给定索引的群id
	 * @param nIndex 索引
	 * @return 群id
	 */
	public final String getGroupID(int nIndex)
	{
		// Out-of-range indexes give an empty string rather than an exception.
		if (nIndex < 0)
		{
			DTLog.e("index < 0");
			return "";
		}
		
		if (nIndex >= this.mGroupIDsList.size())
		{
			DTLog.e("index >= mGroupIDsList.size()");
			return "";
		}
		
		return (String)this.mGroupIDsList.get(nIndex);
	}
	
	
	/**
	 * 获取群id数组
	 * @return 群id数组
	 */
	public final ArrayList getGroupIDsList()
	{
		// Returns the list itself, so changes made by the caller alter this instance's state.
		return this.mGroupIDsList;
	}
	
	
	/**
	 * 获取当前的用户id
	 * @return 用户id
	 */
	public final long getUID()
	{
		return this.mUID;
	}
	
	
	/**
	 * 添加新群到最近会话列表的开头
	 * @param strGroupID 群id
	 * @return　是否成功
	 */
	public final boolean insert(String strGroupID)
	{
		if (!IMParamJudge.isGroupIDLegal(strGroupID))
		{
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + strGroupID);
			return false;
		}

		if (this.mGroupIDsList.contains(strGroupID))
		{
			return false;
		}
		
		// Goes to the front, so the most recent group is at index 0.
		this.mGroupIDsList.add(0, strGroupID);		
		
		return true;
	}

	
	/**
	 * 移除某会话
	 * @param strGroupID　群id
	 * @return　是否成功
	 */
	public final boolean remove(String strGroupID)
	{
		if (!IMParamJudge.isGroupIDLegal(strGroupID))
		{
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + strGroupID);
			return false;
		}
		
		// Because the list holds no duplicates, removing the first equal element removes the only
		// one.
		if (this.mGroupIDsList.contains(strGroupID))
		{
			this.mGroupIDsList.remove(strGroupID);
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * 替换成新的群id数组
	 * @param aryGroupIDs　群id数组
	 * @return　是否成功
	 */
	public final boolean setGroupIDsList(ArrayList aryGroupIDs)
	{
		// Two empty lists count as no change.
		if ((aryGroupIDs.size() == 0) && (this.mGroupIDsList.size() == 0))
		{
			return false;
		}
		
		// Same-size lists are compared element by element; an illegal ID met before the first
		// difference returns false and leaves the list as is; e.g. ["a","b"] against ["a","c"]
		// differs at index 1, so the list is replaced and true is returned.
		if (this.mGroupIDsList.size() == aryGroupIDs.size())
		{
			boolean isSame = true;
			for (int i = 0; i < aryGroupIDs.size(); i++)
			{
				if (!IMParamJudge.isGroupIDLegal((String) aryGroupIDs.get(i)))
				{
					DTLog.e("!IMParamJudge.isGroupIDLegal(aryGroupIDs.get(i)),aryGroupIDs.get(i)=" + ((String) aryGroupIDs.get(i)));
					return false;
				}
				
				if (!((String) aryGroupIDs.get(i)).equals(this.mGroupIDsList.get(i)))
				{
					isSame = false;
					break;
				}
			}
			if (isSame)
			{
				return false;
			}
		}
		
		// The old list is cleared first; a repeated ID in the input is kept once.
		this.mGroupIDsList.clear();
		
		String strGroupID;
		final Iterator it = aryGroupIDs.iterator();
		while (it.hasNext())
		{
			strGroupID = (String)it.next();
			if (this.mGroupIDsList.contains(strGroupID))
			{
				DTLog.e("mGroupIDsList.contains(groupID) groupID=" + strGroupID);
				continue;
			}
			
			this.mGroupIDsList.add(strGroupID);
		}
		
		return true;
	}
	
	
	/**
	 * 设置用户id，用户变化时清空会话列表
	 * @param lUID 用户id
	 */
	public final void setUID(long lUID)
	{
		// Changing the user drops the in-memory list and points the file at the new user's
		// directory, as the constructor does for a logged-in user.
		if (this.mUID != lUID)
		{
			this.mUID = lUID;
			
			this.setDirectory("ITM", 0);
			this.setDecryptedDirectory("IMTeamMsg", 0);
			this.setDirectory(DTTool.getEncodedString(this.mUID), 1);
			this.setDecryptedDirectory(this.mUID + "", 1);
			this.mLocalFileName = "IRG";
			this.mDecryptedLocalFileName = "IMRecentGroups";
			
			// The list is emptied but the new user's file is not read here.
			this.mGroupIDsList.clear();			
		}
	}
}
