package am.imsdk.model.im;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import java.util.HashMap;

/**
 * One chat history per opposite user of the signed-in account, read from its file on first use.
 */
public final class IMUserMsgHistoriesMgr
{
	private static volatile IMUserMsgHistoriesMgr sInstance = null;

	private final HashMap<String, IMUserChatMsgHistory> mChatMsgHistories = new HashMap<String, IMUserChatMsgHistory>();

	public static IMUserMsgHistoriesMgr getInstance()
	{
		if (sInstance == null)
		{
			synchronized (IMUserMsgHistoriesMgr.class)
			{
				if (sInstance == null)
				{
					sInstance = new IMUserMsgHistoriesMgr();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Drops every cached history; the next lookup reads from file again.
	 */
	public static void newInstance()
	{
		synchronized (IMUserMsgHistoriesMgr.class)
		{
			sInstance = new IMUserMsgHistoriesMgr();
		}
	}

	/**
	 * @return the history with this user, or null when the id is not legal
	 */
	public IMUserChatMsgHistory getUserChatMsgHistory(String customUserID)
	{
		if (!IMParamJudge.isCustomUserIDLegal(customUserID))
		{
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID), customUserID=" + customUserID);
			return null;
		}

		// Keyed by the ID exactly as given, so IDs that differ in case or surrounding spaces get
		// separate entries.
		IMUserChatMsgHistory history = mChatMsgHistories.get(customUserID);
		if (history == null)
		{
			history = new IMUserChatMsgHistory();
			history.mOppositeCustomUserID = customUserID;
			// Cached whatever the read returns, so each ID's file is read at most once per
			// instance.
			history.readFromFile();
			mChatMsgHistories.put(customUserID, history);
		}
		return history;
	}
}
