/*
 * Keeps the ordered key list for one team chat of the signed-in account and turns each key back
 * into a message through IMTeamMsgsMgr. The file path is per account and per team: mUID is taken
 * from IMPrivateMyself at construction, and mTeamID must be set before reading or saving. A
 * message being sent is added with insertUnsentTeamMsg under its client send time.
 * replaceUnsentTeamMsgToSent then swaps that key for its "S_" form once the server id is known.
 */
package am.imsdk.model.imteam;

import am.persist.PersistentModel;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.util.ArrayList;

/**
 * Key list for one team chat, newest first. "R_<id>" is a received message, "S_<id>" a sent one,
 * and a bare number is the client send time of a message not yet acknowledged.
 */
public final class IMTeamChatMsgHistory extends PersistentModel
{
	/** 自己的用户id */
	public long mUID;
	/** 群id */
	public long mTeamID;
	/** 未读消息条数 */
	public long mUnreadMessageCount;
	/** 群消息keys */
	public ArrayList<String> mAryTeamMsgKeys = new ArrayList<String>();

	public IMTeamChatMsgHistory()
	{
		super();
		// The account id is read once here, not again when the path is built.
		this.mUID = IMPrivateMyself.getInstance().getUID();
		this.addDirectory("ITM");
		this.addDecryptedDirectory("IMTeamMsg");
	}

	@Override
	public final boolean generateLocalFullPath()
	{
		// While either id is still zero, no path can be built, so the method reports false.
		if (this.mUID == 0 || this.mTeamID == 0)
		{
			return false;
		}
		// Directory slot 1 holds the account and slot 2 the team; stored names are encoded or
		// hashed, while the decrypted names use the plain ids.
		this.setDirectory(DTTool.getEncodedString(this.mUID), 1);
		this.setDecryptedDirectory(this.mUID + "", 1);
		this.setDirectory(DTTool.getMD5String(this.mTeamID + ""), 2);
		this.setDecryptedDirectory(this.mTeamID + "", 2);
		this.mLocalFileName = "ITCMH";
		this.mDecryptedLocalFileName = "IMTeamChatMsgHistory";
		return true;
	}

	public final int getCount()
	{
		return this.mAryTeamMsgKeys.size();
	}

	public final int getIndex(IMTeamMsg teamMsg)
	{
		// A received message is matched only by its "R_" key. A sent one with an id tries "S_"
		// first and then falls back to its send-time key. For example, id 55 with client time 1000
		// looks for "S_55", then "1000". The result is -1 when neither is present.
		if (teamMsg.mIsRecv)
		{
			return this.mAryTeamMsgKeys.indexOf("R_" + teamMsg.mMsgID);
		}
		else if (teamMsg.mMsgID != 0)
		{
			int index = this.mAryTeamMsgKeys.indexOf("S_" + teamMsg.mMsgID);
			if (index >= 0)
			{
				return index;
			}
		}
		return this.mAryTeamMsgKeys.indexOf(teamMsg.mClientSendTime + "");
	}

	public final String getNewMsgNotificationKey()
	{
		return "newTeamMsgNotificationKey:" + this.mTeamID;
	}

	/**
	 * 获取给定索引的群消息
	 */
	public final IMTeamMsg getTeamMsg(int nIndex)
	{
		if (nIndex < 0 || nIndex >= this.mAryTeamMsgKeys.size())
		{
			DTLog.e("index out of range, index=" + nIndex);
			return null;
		}

		// A key with neither prefix is parsed as a client send time; a non-numeric key would make
		// Long.parseLong throw NumberFormatException.
		String strKey = this.mAryTeamMsgKeys.get(nIndex);
		if (strKey.startsWith("R_"))
		{
			return IMTeamMsgsMgr.getInstance().getRecvTeamMsg(this.mTeamID, Long.parseLong(strKey.substring(2)));
		}
		else if (strKey.startsWith("S_"))
		{
			return IMTeamMsgsMgr.getInstance().getSentTeamMsg(this.mTeamID, Long.parseLong(strKey.substring(2)));
		}
		return IMTeamMsgsMgr.getInstance().getUnsentTeamMsg(this.mTeamID, Long.parseLong(strKey));
	}

	public final void insertRecvTeamMsg(long msgID)
	{
		// Index 0 is the newest entry, so both inserts put the key at the front.
		this.mAryTeamMsgKeys.add(0, "R_" + msgID);
	}

	public final void insertUnsentTeamMsg(long clientSendTime)
	{
		this.mAryTeamMsgKeys.add(0, clientSendTime + "");
	}

	/**
	 * 替换时间戳为消息ID; the entry keeps its position.
	 */
	public final void replaceUnsentTeamMsgToSent(IMTeamMsg teamMsg)
	{
		if (teamMsg.mMsgID == 0)
		{
			DTLog.e("teamMsg.mMsgID == 0");
			return;
		}

		// If the time key is found, it is overwritten in place, so the message keeps its place in
		// send order. For example, ["R_9","1000"] with time 1000 and id 55 becomes ["R_9","S_55"].
		// Otherwise the "S_" key is added at the front unless it is already there, so a repeated
		// call adds no duplicate.
		int index = this.mAryTeamMsgKeys.indexOf(teamMsg.mClientSendTime + "");
		if (index >= 0)
		{
			this.mAryTeamMsgKeys.set(index, "S_" + teamMsg.mMsgID);
		}
		else if (!this.mAryTeamMsgKeys.contains("S_" + teamMsg.mMsgID))
		{
			this.mAryTeamMsgKeys.add(0, "S_" + teamMsg.mMsgID);
		}
	}
}
