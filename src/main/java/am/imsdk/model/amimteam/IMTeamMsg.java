/*
 * Models one team chat message: its type code, team id and status, on top of the base message
 * fields. A received message can be built from a server JSON object. The local storage path is
 * built from the logged-in UID, the team id, and either the server message id or the client send
 * time. For normal-type messages it lazily creates an IMGroupChatMessage, exposing itself through
 * a static field while that object is constructed.
 */
package am.imsdk.model.amimteam;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.ambase.IMBaseMsg;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import imsdk.data.recentgroups.IMGroupChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IMTeamMsg extends IMBaseMsg
{
	/**
	 * Maps wire integer codes to message kinds; the codes are not contiguous (9, 20, 100, 104), so
	 * lookup uses a SparseArray instead of ordinals.
	 */
	public static enum TeamMsgType
	{
		Normal(0),
		Unit(1),
		Audio(2),
		Photo(3),
		NormalFileText(4),
		System(9),
		Video(20),

		IMSDKGroupInfoUpdate(10),
		IMSDKGroupNewUser(11),
		IMSDKGroupUserRemoved(12),
		IMSDKGroupDeleted(13),
		IMSDKGroupQuit(14),
		Custom(100),
		CustomFileText(104);

		private final int value;

		private static final SparseArray<TeamMsgType> sValuesArray = new SparseArray<TeamMsgType>();
		/**
		 * Filled once at class initialization from every constant; no two constants share a value,
		 * so no entry is overwritten.
		 */
		static
		{
			TeamMsgType[] typeArray = TeamMsgType.values();
			for(TeamMsgType type: typeArray)
			{
				sValuesArray.put(type.getValue(), type);
			}
		}

		TeamMsgType(int value)
		{
			this.value = value;
		}

		public final int getValue()
		{
			return value;
		}

		/**
		 * For any code not listed, e.g. 5 or 15, this logs and returns null instead of throwing.
		 */
		public static TeamMsgType fromInt(int value)
		{
			TeamMsgType ret = sValuesArray.get(value);

			if(ret == null)
			{
				DTLog.e("type == null");
				ret = null;
			}

			return ret;
		}
	}

	public TeamMsgType mTeamMsgType = TeamMsgType.Normal;
	public long mTeamID = 0;
	public int mStatus = 0;
	
	private IMGroupChatMessage mGroupChatMessage;
	
	/**
	 * Non-null only while getGroupChatMessage runs the IMGroupChatMessage constructor; it is reset
	 * to null right afterwards.
	 */
	public static IMTeamMsg sCreatingTeamMsg = null;
	
	public boolean showMsgTime;
	
	public IMTeamMsg()
	{
		super();
		
		// Registered in the no-arg constructor, so the JSON constructor, which calls this(), gets
		// the same ignore list.
		addIgnoreField("mStatus");
		addIgnoreField("mState");
        addIgnoreField("mTeamChatMessage");
        addIgnoreField("mExtraData");
	}
	
	public IMTeamMsg(JSONObject serverJsonObject)
	{
		this();
		
		try
		{
			DTLog.d("==IMTeamMsg init serverJsonObject=" + serverJsonObject);
			
			mIsRecv = true;
			
			mServerSendTime = serverJsonObject.getLong("sendtime");
			mContent = serverJsonObject.getString("msgcontent");
			mMsgID = serverJsonObject.getLong("msgid");
			
			// An unknown msgtype leaves mTeamMsgType null rather than aborting the parse.
			mTeamMsgType = TeamMsgType.fromInt(serverJsonObject.getInt("msgtype"));
			
			mTeamID = serverJsonObject.getLong("toteamid");
			if(mTeamID == 0){DTLog.e("mTeamID == 0");}
			else
			{
				long fromUID = serverJsonObject.getLong("fromuid");
				if(fromUID == 0){DTLog.e("fromUID == 0");}
				else
				{
					mFromCustomUserID = IMUsersMgr.getInstance().getCustomUserID(fromUID);
					if(!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID)){DTLog.e("!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID),mFromCustomUserID=" + mFromCustomUserID);}

					else
					{
						mStatus = 0;
					}
				}
			}
		}
		catch (JSONException e)
		{
			// A missing or mistyped key stops parsing at that point: fields read so far stay set,
			// the rest keep their defaults, and no exception leaves the constructor.
			e.printStackTrace();
			DTLog.e("serverJsonObject.get error! serverJsonObject=" + serverJsonObject);
		}
	}
	
	@Override
	public boolean generateLocalFullPath()
	{
		boolean retSuccess = false;

		//大组id有效性判断(无效时直接返回失败)
		if(0 == mTeamID){}

		//消息参数有效性判断
		else if(mIsRecv && mMsgID == 0){DTLog.e("mMsgID == 0");}
		else if(!mIsRecv && mMsgID == 0 && mClientSendTime == 0){DTLog.e("mMsgID == 0 && mClientSendTime == 0");}

		//私人UID有效性
		else if(0 == IMPrivateMyself.getInstance().getUID()){DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");}

		//消息类型有效性
		else if(mTeamMsgType == TeamMsgType.Unit){DTLog.e("mTeamMsgType == TeamMsgType.Unit");}

		else
		{
			//ITM目录
			this.setDirectory("ITM", 0);
			// Levels 0 to 2 each get an encoded name for storage and a plain name: level 0 is
			// fixed, level 1 is the logged-in UID, and level 2 is the MD5 of the team id.
			this.setDecryptedDirectory("IMTeamMsg", 0);

			//私人UID
			this.setDirectory(DTTool.getEncodedString(IMPrivateMyself.getInstance().getUID()), 1);
			this.setDecryptedDirectory(IMPrivateMyself.getInstance().getUID() + "", 1);

			//大组id
			String groupID = mTeamID + "";
			if(!IMParamJudge.isGroupIDLegal(groupID)){DTLog.e("!IMParamJudge.isGroupIDLegal(groupID),groupID=" + groupID);}

			//接收或已发
			else
			{
				this.setDirectory(DTTool.getMD5String(groupID), 2);
				this.setDecryptedDirectory(groupID, 2);

				if(mIsRecv)
				{
					if(0 == mMsgID){DTLog.e("mMsgID == 0");}
					else
					{
						// A received message with mMsgID 42 gets the plain name "R_42".
						this.mLocalFileName = "R_" + DTTool.getEncodedString(mMsgID);
						this.mDecryptedLocalFileName = "R_" + mMsgID;

						retSuccess = true;
					}
				}

				else
				{
					// A sent message with msgID 42 becomes "S_42"; before the id is known, the
					// bare send time is used (e.g. "12345"), so the file name changes once an id
					// is assigned.
					if(mMsgID != 0)
					{
						this.mLocalFileName = "S_" + DTTool.getEncodedString(mMsgID);
						this.mDecryptedLocalFileName = "S_" + mMsgID;
					}
					else
					{
						this.mLocalFileName = DTTool.getEncodedString(mClientSendTime);
						this.mDecryptedLocalFileName = mClientSendTime + "";
					}

					retSuccess = true;
				}
			}
		}

		return retSuccess;
	}
	
	@Override
	public long getFromUID()
	{
		long retFromUID = 0;
		
		if(!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID)){DTLog.e("!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID),mFromCustomUserID=" + mFromCustomUserID);}
		else
		{
			// Resolves only through the users manager and returns 0 when the custom user ID is
			// illegal.
			retFromUID = IMUsersMgr.getInstance().getUID(mFromCustomUserID);
		}
		
		return retFromUID;
	}

	public IMGroupChatMessage getGroupChatMessage()
	{
		IMGroupChatMessage retGroupChatMessage = null;

		// Created once and cached; for any type other than Normal this returns null and caches
		// nothing.
		if(null == mGroupChatMessage)
		{
			if(mTeamMsgType == TeamMsgType.Normal)
			{
				sCreatingTeamMsg = this;
				mGroupChatMessage = new IMGroupChatMessage();
				sCreatingTeamMsg = null;

				retGroupChatMessage = mGroupChatMessage;
			}
			else {DTLog.w("mTeamMsgType != TeamMsgType.Normal,mTeamMsgType=" + mTeamMsgType);}
		}
		else
		{
			if(mTeamMsgType != TeamMsgType.Normal){DTLog.w("mGroupChatMessage exist, mTeamMsgType != TeamMsgType.Normal,mTeamMsgType=" + mTeamMsgType);}
			retGroupChatMessage = mGroupChatMessage;
		}

		return retGroupChatMessage;
	}
	
	@Override
	public String getSendStatusChangedNotificationKey()
	{
		// For team 5 and client send time 12345 this gives "5_team_12345"; it does not use msgID,
		// so the key stays the same after the server id arrives.
		return mTeamID + "_team_" + mClientSendTime;
	}
}
