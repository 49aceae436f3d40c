/*
 * Hands out one IMTeamChatMsgHistory per team ID, so all callers share the same object. Each one
 * is built and read from file on first request and kept afterward. newInstance replaces the
 * singleton with an empty cache, dropping every cached history.
 */
package am.imsdk.model.imteam;

import am.imsdk.model.IMParamJudge;
import am.imsdk.t.DTLog;

import java.util.HashMap;

/**
 * Per-account cache of team chat histories, one per team ID, each read from its file once.
 */
public final class IMTeamMsgHistoriesMgr
{
	private static volatile IMTeamMsgHistoriesMgr sInstance = null;

	private final HashMap<Long, IMTeamChatMsgHistory> mHistories = new HashMap<Long, IMTeamChatMsgHistory>();

	public static IMTeamMsgHistoriesMgr getInstance()
	{
		if (null == sInstance)
		{
			synchronized (IMTeamMsgHistoriesMgr.class)
			{
				if (null == sInstance)
				{
					sInstance = new IMTeamMsgHistoriesMgr();
				}
			}
		}
		return sInstance;
	}

	public static void newInstance()
	{
		synchronized (IMTeamMsgHistoriesMgr.class)
		{
			sInstance = new IMTeamMsgHistoriesMgr();
		}
	}

	public final IMTeamChatMsgHistory getTeamChatMsgHistory(long teamID)
	{
		IMTeamChatMsgHistory history = mHistories.get(teamID);
		if (history == null)
		{
			history = new IMTeamChatMsgHistory();
			history.mTeamID = teamID;
			// mTeamID is set before readFromFile because the history's file path is built from it.
			history.readFromFile();
			mHistories.put(teamID, history);
		}
		return history;
	}

	public final IMTeamChatMsgHistory getTeamChatMsgHistoryByGroupID(String groupID)
	{
		if (!IMParamJudge.isGroupIDLegal(groupID))
		{
			DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);
			// An illegal id yields the history for team 0, created and cached like any other,
			// rather than null.
			return getTeamChatMsgHistory(0);
		}
		return getTeamChatMsgHistory(Long.parseLong(groupID));
	}
}
