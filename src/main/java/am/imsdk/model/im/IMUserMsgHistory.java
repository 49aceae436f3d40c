/*
 * Keeps an ordered list of string keys for the messages of one conversation, with the newest at
 * index 0, and resolves each key to a message held by the messages manager. A received message is
 * keyed "R_" plus its ID, a sent one "S_" plus its ID, and an unacknowledged one by its bare
 * client send time. replaceUnsentUserMsgToSent turns a bare key into an S_ key in place once the
 * server ID is known. Subclasses supply the file path, while the constructor sets the common root
 * and captures the UID logged in at creation.
 */
package am.imsdk.model.im;

import am.persist.PersistentModel;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.t.DTLog;

import java.util.ArrayList;

public class IMUserMsgHistory extends PersistentModel
{
	/** 自己的用户id */
	public long mUID;
	/** 对方的用户openid */
	public String mOppositeCustomUserID = "";
	/** 对方未读消息条数 */
	public long mUnreadMessageCount;
	/** 用户消息keys */
	public ArrayList mAryUserMsgKeys = new ArrayList();
	
	
	/**
	 * 用户消息记录对象
	 */
	public IMUserMsgHistory()
	{
		super();

		this.mLevel = 2;
		
		this.mUID = IMPrivateMyself.getInstance().getUID();
		
		this.addDirectory("IUM");
		this.addDecryptedDirectory("IMUserMsg");
	}
	
	
	@Override
	public boolean readFromFile()
	{
		boolean result = super.readFromFile();
		// A list of bare client send times is restored as numbers; the keys are strings.
		for (int i = 0; i < this.mAryUserMsgKeys.size(); i++)
		{
			this.mAryUserMsgKeys.set(i, String.valueOf(this.mAryUserMsgKeys.get(i)));
		}
		return result;
	}
	
	
	public int getCount()
	{
		return this.mAryUserMsgKeys.size();
	}
	
	
	public int getIndex(IMUserMsg userMsg)
	{
		// A sent message without a server ID yet is found by its client send time; e.g. an unsent
		// message with time 42 matches the key "42".
		if (userMsg.mIsRecv)
		{
			return this.mAryUserMsgKeys.indexOf("R_" + userMsg.mMsgID);
		}
		else if (userMsg.mMsgID != 0)
		{
			return this.mAryUserMsgKeys.indexOf("S_" + userMsg.mMsgID);
		}
		else
		{
			return this.mAryUserMsgKeys.indexOf(userMsg.mClientSendTime + "");
		}
	}
	
	
	public String getNewMsgNotificationKey()
	{
		if (this.mOppositeCustomUserID.length() == 0)
		{
			DTLog.e("mOppositeCustomUserID.length() == 0");
			return "";
		}
		
		return "newMsgNotificationKey:" + this.mOppositeCustomUserID;
	}
	
	
	/**
	 * 获取给定索引的用户消息
	 * @param nIndex 索引
	 * @return 用户消息
	 */
	public IMUserMsg getUserMsg(int nIndex)
	{
		// An out-of-range index gives null, not an exception.
		if (nIndex >= this.mAryUserMsgKeys.size())
		{
			DTLog.e("index >= mAryUserMsgKeys.size()");
			return null;
		}
		
		if (nIndex < 0)
		{
			DTLog.e("index < 0");
			return null;
		}
		
		String strKey = String.valueOf(this.mAryUserMsgKeys.get(nIndex));
		long lMsgID, lClientSendTime;
		// The prefix chooses the manager lookup; keys with neither prefix must parse as a number,
		// else Long.parseLong throws, and a zero ID or time gives null.
		if (strKey.startsWith("R_"))
		{
			lMsgID = Long.parseLong(strKey.substring(2));
			if (lMsgID == 0)
			{
				DTLog.e("msgID == 0");
				return null;
			}
			
			return IMUserMsgsMgr.getInstance().getRecvUserMsg(this.mOppositeCustomUserID, lMsgID);
		}
		else if (strKey.startsWith("S_"))
		{
			lMsgID = Long.parseLong(strKey.substring(2));
			if (lMsgID == 0)
			{
				DTLog.e("msgID == 0");
				return null;
			}
			return IMUserMsgsMgr.getInstance().getSentUserMsg(this.mOppositeCustomUserID, lMsgID);
		}

		lClientSendTime = Long.parseLong(strKey);
		if (lClientSendTime == 0)
		{
			DTLog.e("clientSendTime == 0");
			return null;
		}

		return IMUserMsgsMgr.getInstance().getUnsentUserMsg(this.mOppositeCustomUserID, lClientSendTime);
	}
	
	
	/**
	 * 插入收到的消息ID到聊天记录
	 * @param msgID　消息ID
	 */
	public void insertRecvUserMsg(long msgID)
	{
		// New keys go to the front so index 0 is the most recent; no duplicate check is made.
		this.mAryUserMsgKeys.add(0, ("R_" + msgID));
	}
	
	
	/**
	 * 插入未收发送成功的客户端时间
	 * @param clientSendTime　客户端时间
	 */
	public void insertUnsentUserMsg(long clientSendTime)
	{
		this.mAryUserMsgKeys.add(0, (clientSendTime + ""));
	}
	
	
	/**
	 * 客户端时间替换为消息ID
	 * @param clientSendTime　客户端时间
	 * @param msgID　消息ID
	 */
	public void replaceUnsentUserMsgToSent(long clientSendTime, long msgID)
	{
		String strKey = "";
		// If no bare key has this time, the S_ key is put at the front instead; e.g. ["S_5","42"]
		// with time 42 and ID 77 becomes ["S_5","S_77"], keeping position.
		for (int i = this.mAryUserMsgKeys.size() - 1; i >= 0; i--)
		{
			strKey = String.valueOf(this.mAryUserMsgKeys.get(i));
			
			if (strKey.startsWith("R_"))
			{
				continue;
			}

			if (strKey.startsWith("S_"))
			{
				continue;
			}

			// Any key reaching here must be numeric, or Long.parseLong throws
			// NumberFormatException.
			if (Long.parseLong(strKey) == clientSendTime)
			{
				this.mAryUserMsgKeys.remove(i);
				this.mAryUserMsgKeys.add(i, ("S_" + msgID));
				return;
			}
		}

		this.mAryUserMsgKeys.add(0, ("S_" + msgID));
	}

	
	/**
	 * 替换时间戳为消息ID
	 * @param userMsg　消息对象
	 */
	public void replaceUnsentUserMsgToSent(IMUserMsg userMsg)
	{
		// A zero client time or zero server ID leaves the list unchanged.
		if (userMsg.mClientSendTime == 0)
		{
			DTLog.e("userMsg.mClientSendTime == 0");
			return;
		}
		
		if (userMsg.mMsgID == 0)
		{
			DTLog.e("userMsg.mMsgID == 0");
			return;
		}
		
		String strKey = "";
		for (int i = this.mAryUserMsgKeys.size() - 1; i >= 0; i--)
		{
			strKey = String.valueOf(this.mAryUserMsgKeys.get(i));
			
			if (strKey.startsWith("R_"))
			{
				continue;
			}

			if (strKey.startsWith("S_"))
			{
				continue;
			}

			if (Long.parseLong(strKey) == userMsg.mClientSendTime)
			{
				this.mAryUserMsgKeys.remove(i);
				this.mAryUserMsgKeys.add(i, ("S_" + userMsg.mMsgID));
				return;
			}
		}

		this.mAryUserMsgKeys.add(0, ("S_" + userMsg.mMsgID));
	}
}
