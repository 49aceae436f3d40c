/*
 * Caches the logged-in user's one-to-one messages in three maps inherited from the base manager.
 * Received and sent messages are keyed by "<customUserID>_<msgID>", and unsent ones by the client
 * send time alone. Most getters first check that the manager's mUID is set and matches the
 * logged-in user. They return the cached message, or build one, fill in sender, receiver and id,
 * load it with readFromFile and cache it. Once the server assigns an id, moveUnsentUserMsgToBeSent
 * rekeys a message from the unsent map to the sent map. Failures are logged and yield null instead
 * of throwing.
 */
package am.imsdk.model.amim;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.ambase.IMBaseMsgsMgr;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class IMUserMsgsMgr extends IMBaseMsgsMgr
{
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile IMUserMsgsMgr sInstance = null;
	
	public static IMUserMsgsMgr getInstance()
	{
		if(null == sInstance)
		{
			synchronized (IMUserMsgsMgr.class)
			{
				if(null == sInstance)
				{
					sInstance = new IMUserMsgsMgr();
				}
			}
		}
		
		return sInstance;
	}

	/**
	 * Replaces any existing instance unconditionally, so all three caches start empty; references
	 * obtained earlier from getInstance keep pointing at the old manager.
	 */
	public static void newInstance()
	{
		synchronized (IMUserMsgsMgr.class)
		{
            sInstance = new IMUserMsgsMgr();
		}
	}
	
	/**
	 * 获取接收消息
	 */
	public final IMUserMsg getRecvUserMsg(String fromCustomUserID,long msgID)
	{
		IMUserMsg retUserMsg = null;
		
		//非初始化判断
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(mUID != IMPrivateMyself.getInstance().getUID())
		{DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID=" + mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());}
		
		//参数合法性判断
		else if(!IMParamJudge.isCustomUserIDLegal(fromCustomUserID)){DTLog.e("!IMParamJudge.isCustomUserIDLegal(fromCustomUserID),fromCustomUserID=" + fromCustomUserID);}
		else if(msgID == 0){DTLog.e("msgID == 0");}
		
		else
		{
			// The key joins sender and id, e.g. "alice_42", so the same msgID from two senders
			// gives two separate entries.
			String uniqueKey = fromCustomUserID + "_" + msgID;
			
			//无实体,创建新实体
			retUserMsg = (IMUserMsg) mMapBaseMsgsRecv.get(uniqueKey);
			if(null == retUserMsg)
			{
				retUserMsg = new IMUserMsg();
				retUserMsg.mFromCustomUserID = fromCustomUserID;
				retUserMsg.mMsgID = msgID;
				
				// On the receive side the receiver is always the logged-in user; all identity
				// fields are set before readFromFile, and the message is cached only after that
				// call.
				retUserMsg.mToCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				retUserMsg.mIsRecv = true;
				
				retUserMsg.readFromFile();
				
				mMapBaseMsgsRecv.put(uniqueKey, retUserMsg);
			}
		}
		
		return retUserMsg;
	}
	
	/**
	 * 获取接收消息(根据json对象)
	 */
	public final IMUserMsg getRecvUserMsg(JSONObject jsonObject)
	{
		IMUserMsg retUserMsg = null;

		//非初始化判断
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(mUID != IMPrivateMyself.getInstance().getUID())
		{DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID=" + mUID + "IMPrivateMyself.getInstance().getUID()" + IMPrivateMyself.getInstance().getUID());}

		//参数合法性判断
		else if(null == jsonObject){DTLog.e("jsonObject == null");}
		else if(!(jsonObject instanceof JSONObject)){DTLog.e("!(jsonObject instanceof JSONObject)");}
		else
		{
			long fromUID = 0;
			long msgID = 0;
			try
			{
				// getLong throws JSONException when a key is missing or not numeric, and the
				// method then returns null at once.
				fromUID = jsonObject.getLong("fromuid");
				msgID = jsonObject.getLong("msgid");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				DTLog.e("jsonObject get error! jsonObject=" + jsonObject);
				return null;
			}
			
			//参数合法性判断
			if(fromUID == 0){DTLog.e("fromUID == 0");}
			else if(msgID == 0){DTLog.e("msgID == 0");}
			else
			{
				String customUserID;
				// The low four bits of fromUID choose which manager maps the numeric UID to a
				// custom user ID: 22 (0x16) ends in 6 and goes to the customer service manager, 40
				// (0x28) ends in 8 and goes to the service number manager, and any other value
				// goes to the users manager.
				if((fromUID&0xf) == 6)
					customUserID = IMCustomerServiceMgr.getInstance().getCustomUserID(fromUID);
				else if((fromUID&0xf) == 8)
					customUserID = IMServiceNumberMgr.getInstance().getCustomUserID(fromUID);
				else
					customUserID = IMUsersMgr.getInstance().getCustomUserID(fromUID);
				if(!IMParamJudge.isCustomUserIDLegal(customUserID)){DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID),customUserID=" + customUserID);}
				
				else
				{
					//无实体,创建新实体
					String uniqueKey = customUserID + "_" + msgID;
					// Uses the same key format as the string overload, so both overloads share one
					// cached instance; a cache hit returns the existing object without rereading
					// the JSON.
					retUserMsg = (IMUserMsg) mMapBaseMsgsRecv.get(uniqueKey);
					if(null == retUserMsg)
					{
						retUserMsg = new IMUserMsg(jsonObject);
						mMapBaseMsgsRecv.put(uniqueKey, retUserMsg);
					}
				}
			}
		}
		
		return retUserMsg;
	}
	
	/**
	 * 获取已发消息
	 */
	public final IMUserMsg getSentUserMsg(String customUserID,long msgID)
	{
		IMUserMsg retUserMsg = null;

		//非初始化判断
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(mUID != IMPrivateMyself.getInstance().getUID())
		{DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID=" + mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());}
		
		//参数合法性判断
		else if(!IMParamJudge.isCustomUserIDLegal(customUserID)){DTLog.e("!IMParamJudge.isCustomUserIDLegal(toCustomUserID)");}
		else if(msgID == 0){DTLog.e("msgID == 0");}
		
		else
		{
			String uniqueKey = customUserID + "_" + msgID;
			
			//无实体,创建新实体
			retUserMsg = (IMUserMsg) mMapBaseMsgsSent.get(uniqueKey);
			if(null == retUserMsg)
			{
				retUserMsg = new IMUserMsg();
				
				retUserMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				retUserMsg.mToCustomUserID = customUserID;
				retUserMsg.mMsgID = msgID;
				
				retUserMsg.readFromFile();
				
				mMapBaseMsgsSent.put(uniqueKey, retUserMsg);
			}
		}
		
		return retUserMsg;
	}

	
	/**
	 * 获取未发消息
	 */
	public final IMUserMsg getUnsentUserMsg(String customUserID,long clientSendTime)
	{
		IMUserMsg retUserMsg = null;

		//非初始化判断
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(IMPrivateMyself.getInstance().getUID() == 0){DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");}
		
		//参数合法性判断
		else if(!IMParamJudge.isCustomUserIDLegal(customUserID)){DTLog.e("!IMParamJudge.isCustomUserIDLegal(toCustomUserID),toCustomUserID=" + customUserID);}
		
		else
		{
			// Unsent messages have no server id yet, so the key is only the client send time, e.g.
			// 12345 gives "12345"; the receiver is not part of this key.
			String uniqueKey = clientSendTime + "";
			
			//无实体,创建新实体
			retUserMsg = (IMUserMsg) mMapBaseMsgsUnsent.get(uniqueKey);
			if(null == retUserMsg)
			{
				retUserMsg = new IMUserMsg();
				
				retUserMsg.mFromCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
				retUserMsg.mToCustomUserID = customUserID;
				retUserMsg.mClientSendTime = clientSendTime;
				
				retUserMsg.readFromFile();
				
				mMapBaseMsgsUnsent.put(uniqueKey, retUserMsg);
			}
		}
		
		return retUserMsg;
	}
	
	/**
	 * 把未发消息移到已发消息
	 */
	public final void moveUnsentUserMsgToBeSent(IMUserMsg userMsg)
	{
		//非初始化判断
		if(mUID == 0){DTLog.e("mUID == 0");}
		else if(mUID != IMPrivateMyself.getInstance().getUID())
		{DTLog.e("mUID != IMPrivateMyself.getInstance().getUID(),mUID=" + mUID + " IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());}
		
		//参数合法性判断
		else if(null == userMsg){DTLog.e("userMsg == null");}
		else if(userMsg.mIsRecv){DTLog.e("userMsg.mIsRecv is true");}
		else if(userMsg.mClientSendTime == 0){DTLog.e("userMsg.mClientSendTime == 0");}
		else if(userMsg.mMsgID == 0){DTLog.e("userMsg.mMsgID == 0");}
		else if(!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID)){DTLog.e("!IMParamJudge.isCustomUserIDLegal(userMsg.mToCustomUserID),userMsg.mToCustomUserID=" + userMsg.mToCustomUserID);}
		
		else
		{
			// Needs msgID already set: with send time 12345, receiver "bob" and msgID 42, the
			// entry moves from key "12345" to key "bob_42".
			String unsentMapKey = userMsg.mClientSendTime + "",sentMapKey = userMsg.mToCustomUserID + "_" + userMsg.mMsgID;
			
			//添加到发信息字典
			mMapBaseMsgsSent.put(sentMapKey, userMsg);
			
			//从未发信息字典中移除
			mMapBaseMsgsUnsent.remove(unsentMapKey);
		}
	}
}
