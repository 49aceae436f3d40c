package am.imsdk.model.kefu;

import am.imsdk.t.DTLog;
import am.persist.PersistentModel;

import java.util.HashMap;

/**
 * 客服帐号管理器: customer-service accounts (uid low 4 bits 6) and their custom user ids.
 */
public final class IMCustomerServiceMgr extends PersistentModel
{
	/** key: uid, value: customUserID */
	private HashMap<String, String> mMapCustomUserIDs = new HashMap<String, String>();
	/** key: customUserID, value: uid */
	private HashMap<String, String> mMapUIDs = new HashMap<String, String>();
	/** key: uid, value: version of its info */
	private HashMap<String, Long> mMapVersions = new HashMap<String, Long>();

	private static volatile IMCustomerServiceMgr sSingleton;

	public IMCustomerServiceMgr()
	{
		super();
		addDirectory("ICSM");
		addDecryptedDirectory("IMCustomerServiceMgr");
		mLocalFileName = "ICSM";
		mDecryptedLocalFileName = "IMCustomerServiceMgr";
		// The file is read on construction, so the first getInstance does file IO. Each direct
		// constructor call reads it again into a separate instance.
		readFromFile();
	}

	public static IMCustomerServiceMgr getInstance()
	{
		if (sSingleton == null)
		{
			synchronized (IMCustomerServiceMgr.class)
			{
				if (sSingleton == null)
				{
					sSingleton = new IMCustomerServiceMgr();
				}
			}
		}
		return sSingleton;
	}

	public String getCustomUserID(long uid)
	{
		// All maps are keyed by the decimal string of the uid. An unknown uid gives an empty
		// string, not null.
		String customUserID = mMapCustomUserIDs.get(String.valueOf(uid));
		return customUserID == null ? "" : customUserID;
	}

	public long getUID(String customUserID)
	{
		// A null or unknown ID gives 0.
		String uid = customUserID == null ? null : mMapUIDs.get(customUserID);
		if (uid == null || uid.length() == 0)
		{
			return 0;
		}
		return Long.parseLong(uid);
	}

	/**
	 * Updates the maps in memory only; saveFile stores them.
	 */
	public void set(String customUserID, long uid)
	{
		if (customUserID == null || customUserID.length() == 0 || uid == 0)
		{
			DTLog.e("customUserID or uid empty");
			return;
		}
		// Both directions are written, and neither old entry is removed. A uid remapped to a new
		// ID leaves the old ID still pointing at it in mMapUIDs.
		mMapCustomUserIDs.put(String.valueOf(uid), customUserID);
		mMapUIDs.put(customUserID, String.valueOf(uid));
	}

	/** The stored info version of a customer-service account, or null when none is stored. */
	public IMPrivateCSInfo getCSInfo(long uid)
	{
		Long version = mMapVersions.get(String.valueOf(uid));
		// A new object on each call. Change the version through setVersion.
		return version == null ? null : new IMPrivateCSInfo(uid, version.longValue());
	}

	public void setVersion(long uid, long version)
	{
		mMapVersions.put(String.valueOf(uid), Long.valueOf(version));
	}
}
