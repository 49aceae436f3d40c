/*
 * Caches the current account's team messages in three maps and creates missing entries on demand.
 * Received and sent messages are keyed "teamID_msgID", unsent ones "teamID_clientSendTime"; once
 * the server ID is known, moveUnsentTeamMsgToBeSent re-files a message under it. Getters log and
 * return null when mUID is 0 or the key IDs are invalid.
 */
package am.imsdk.model.amimteam;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.ambase.IMBaseMsgsMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-account cache of team messages, split into received, sent and unsent maps inherited from
 * the base manager. Received and sent keys are "teamID_msgID"; unsent keys are
 * "teamID_clientSendTime".
 */
public final class IMTeamMsgsMgr extends IMBaseMsgsMgr
{
	private static volatile IMTeamMsgsMgr sInstance = null;

	public static IMTeamMsgsMgr getInstance()
	{
		if(null == sInstance)
		{
			synchronized (IMTeamMsgsMgr.class)
			{
				if(null == sInstance)
				{
					sInstance = new IMTeamMsgsMgr();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Drops every cached message; the new instance takes mUID from IMPrivateMyself at construction
	 * time.
	 */
	public static void newInstance()
	{
		synchronized (IMTeamMsgsMgr.class)
		{
			sInstance = new IMTeamMsgsMgr();
		}
	}

	/**
	 * 获取接收消息
	 */
	public final IMTeamMsg getRecvTeamMsg(long teamID, long msgID)
	{
		IMTeamMsg retTeamMsg = null;
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(teamID == 0 || msgID == 0){DTLog.e("teamID == 0 || msgID == 0");}
		else
		{
			// E.g. team 12 and message 88 give the key "12_88".
			String uniqueKey = teamID + "_" + msgID;
			retTeamMsg = (IMTeamMsg) mMapBaseMsgsRecv.get(uniqueKey);
			if(null == retTeamMsg)
			{
				retTeamMsg = new IMTeamMsg();
				retTeamMsg.mTeamID = teamID;
				retTeamMsg.mMsgID = msgID;
				retTeamMsg.mIsRecv = true;
				// Identity fields are filled before readFromFile, and mIsRecv marks the message as
				// received.
				retTeamMsg.readFromFile();
				mMapBaseMsgsRecv.put(uniqueKey, retTeamMsg);
			}
		}
		return retTeamMsg;
	}

	/**
	 * 获取接收消息(根据json对象)
	 */
	public final IMTeamMsg getRecvTeamMsg(JSONObject jsonObject)
	{
		IMTeamMsg retTeamMsg = null;
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(null == jsonObject){DTLog.e("jsonObject == null");}
		else
		{
			long teamID = 0;
			long msgID = 0;
			try
			{
				// getLong throws for a missing or non-numeric field, and the method then returns
				// null without caching.
				teamID = jsonObject.getLong("toteamid");
				msgID = jsonObject.getLong("msgid");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				DTLog.e("jsonObject get error! jsonObject=" + jsonObject);
				return null;
			}

			if(teamID == 0 || msgID == 0){DTLog.e("teamID == 0 || msgID == 0");}
			else
			{
				String uniqueKey = teamID + "_" + msgID;
				retTeamMsg = (IMTeamMsg) mMapBaseMsgsRecv.get(uniqueKey);
				if(null == retTeamMsg)
				{
					// Unlike the ID getter this builds the message from the JSON without
					// readFromFile; a message already cached under the key is returned as is and
					// the new JSON is ignored.
					retTeamMsg = new IMTeamMsg(jsonObject);
					mMapBaseMsgsRecv.put(uniqueKey, retTeamMsg);
				}
			}
		}
		return retTeamMsg;
	}

	/**
	 * 获取已发消息
	 */
	public final IMTeamMsg getSentTeamMsg(long teamID, long msgID)
	{
		IMTeamMsg retTeamMsg = null;
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(teamID == 0 || msgID == 0){DTLog.e("teamID == 0 || msgID == 0");}
		else
		{
			String uniqueKey = teamID + "_" + msgID;
			retTeamMsg = (IMTeamMsg) mMapBaseMsgsSent.get(uniqueKey);
			if(null == retTeamMsg)
			{
				retTeamMsg = new IMTeamMsg();
				// Sent and unsent messages come from this account, so the sender is the current
				// custom user ID.
				retTeamMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				retTeamMsg.mTeamID = teamID;
				retTeamMsg.mMsgID = msgID;
				retTeamMsg.readFromFile();
				mMapBaseMsgsSent.put(uniqueKey, retTeamMsg);
			}
		}
		return retTeamMsg;
	}

	/**
	 * 获取未发消息
	 */
	public final IMTeamMsg getUnsentTeamMsg(long teamID, long clientSendTime)
	{
		IMTeamMsg retTeamMsg = null;
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(!IMParamJudge.isTeamIDLegal(teamID)){DTLog.e("!IMParamJudge.isTeamIDLegal(teamID),teamID=" + teamID);}
		else
		{
			// Before the server assigns a msgID, the client send time is the only per-message key.
			String uniqueKey = teamID + "_" + clientSendTime;
			retTeamMsg = (IMTeamMsg) mMapBaseMsgsUnsent.get(uniqueKey);
			if(null == retTeamMsg)
			{
				retTeamMsg = new IMTeamMsg();
				retTeamMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				retTeamMsg.mTeamID = teamID;
				retTeamMsg.mClientSendTime = clientSendTime;
				retTeamMsg.readFromFile();
				mMapBaseMsgsUnsent.put(uniqueKey, retTeamMsg);
			}
		}
		return retTeamMsg;
	}

	/**
	 * 把未发消息移到已发消息
	 */
	public final void moveUnsentTeamMsgToBeSent(IMTeamMsg teamMsg)
	{
		if(null == teamMsg){DTLog.e("teamMsg == null");}
		else if(teamMsg.mIsRecv){DTLog.e("teamMsg.mIsRecv is true");}
		else if(teamMsg.mClientSendTime == 0 || teamMsg.mMsgID == 0){DTLog.e("teamMsg.mClientSendTime == 0 || teamMsg.mMsgID == 0");}
		else
		{
			// E.g. team 12 sent at 1700 and given msgID 88 moves from "12_1700" in the unsent map
			// to "12_88" in the sent map.
			mMapBaseMsgsSent.put(teamMsg.mTeamID + "_" + teamMsg.mMsgID, teamMsg);
			mMapBaseMsgsUnsent.remove(teamMsg.mTeamID + "_" + teamMsg.mClientSendTime);
		}
	}
}
