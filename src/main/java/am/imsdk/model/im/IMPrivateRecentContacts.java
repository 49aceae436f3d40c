/*
 * Keeps the logged-in user's recent one-to-one contacts as a persisted list. It builds on the base
 * users manager's paired UID and custom-user-ID lists. The constructor points storage at a
 * per-user directory and reads the file only when a user is logged in. getInstance lazily builds
 * one shared instance and newInstance replaces it, so a different user's list is only loaded
 * through newInstance. insert checks that the stored user still matches the logged-in one and that
 * the contact resolves to a UID before handing off to the base class.
 */
package am.imsdk.model.im;

import am.imsdk.model.IMBaseUsersMgr;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

/**
 * 最近联系人，本地会话列表
 */
public final class IMPrivateRecentContacts extends IMBaseUsersMgr
{
	/** 单例 */
	private static volatile IMPrivateRecentContacts sSingleton = null;
	
	/**
	 * 构造，当前用户已登录时读取本地文件
	 */
	public IMPrivateRecentContacts()
	{
		super();
		// With no logged-in user, no directories or file names are set and nothing is read.
		if (IMPrivateMyself.getInstance().getUID() > 0)
		{
			this.mUID = IMPrivateMyself.getInstance().getUID();
			
			addDirectory("IUM");
			addDecryptedDirectory("IMUserMsg");
			
			// After the common root there are two parallel paths: the encoded UID for the stored
			// path and the plain number for the decrypted path.
			this.addDirectory(DTTool.getEncodedString(this.mUID));
			this.addDecryptedDirectory(this.mUID + "");
			
			this.mLocalFileName = "irc";
			this.mDecryptedLocalFileName = "IMRecentContacts";
			this.readFromFile();
		}
	}
	
	
	/**
	 * 获取单例
	 * @return 返回内存存在的单例对象
	 */
	public static IMPrivateRecentContacts getInstance()
	{
		// Double-checked locking; the volatile field makes an instance built inside the lock
		// visible to threads that skip the lock.
		if (sSingleton == null)
		{
			synchronized (IMPrivateRecentContacts.class)
			{
				if (sSingleton == null)
				{
					sSingleton = new IMPrivateRecentContacts();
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
		synchronized (IMPrivateRecentContacts.class)
		{
			// Replaces the shared instance unconditionally, so callers still holding the old
			// reference keep the old object and its file.
			sSingleton = new IMPrivateRecentContacts();
		}
	}
	
	
	@Override
	public final boolean generateLocalFullPath()
	{
		// Directories and file names are fixed in the constructor, so this only reports whether
		// they were set up for a user.
		if (this.mUID > 0)
		{
			return true;
		}
		
		return false;
	}
	
	
	public final String notificationKey()
	{
		return "recentContactsChanged";
	}
	
	
	@Override
	public final boolean insert(String strCustomUserID)
	{
		if (this.mUID == 0)
		{
			DTLog.e("mUID == 0");
			return false;
		}
		
		// Refuses the write when the logged-in user has changed since this instance was built, so
		// one user's contacts are not mixed into another's list.
		if (this.mUID != IMPrivateMyself.getInstance().getUID())
		{
			DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(), mUID=" + this.mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
			return false;
		}
		
		if (this.mUIDsList == null)
		{
			DTLog.e("mUIDsList == null");
			return false;
		}
		
		if (this.mCustomUserIDsList == null)
		{
			DTLog.e("mCustomUserIDsList == null");
			return false;
		}
		
		// The two base lists are kept in step, and a size mismatch means they are out of sync, so
		// nothing is added.
		if (this.mUIDsList.size() == this.mCustomUserIDsList.size())
		{
			if (!IMParamJudge.isCustomUserIDLegal(strCustomUserID))
			{
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID),customUserID=" + strCustomUserID);
				return false;
			}
			else
			{
				// The lookups run in order: customer service, then service numbers, then ordinary
				// users, and the first nonzero UID wins; the resolved UID only gates the call,
				// since the base insert receives the custom ID alone.
				long lUID = IMCustomerServiceMgr.getInstance().getUID(strCustomUserID);
				if (lUID == 0)
				{
					lUID = IMServiceNumberMgr.getInstance().getUID(strCustomUserID);
				}
				
				if (lUID == 0)
				{
					lUID = IMUsersMgr.getInstance().getUID(strCustomUserID);
				}
				
				if (lUID == 0)
				{
					DTLog.w("uid == 0 , customUserID=" + strCustomUserID);
					return false;
				}
				
				return super.insert(strCustomUserID);
			}
		}
		else
		{
			DTLog.e("IMPrivateRecentContacts mUIDsList.size() != mCustomUserIDsList.size()");
			return false;
		}
	}
}
