/*
 * One-to-one chat message that adds a recipient, a send status and a wire message type to the
 * shared base. The JSON constructor builds received messages, turning numeric user IDs into custom
 * user IDs through one of three managers chosen by the ID's low four bits. generateLocalFullPath
 * builds the storage path from the logged-in user, the peer and either the server ID or the client
 * send time. readFromFile uses that path and then sets mStatus from whether a server ID was
 * loaded. UID getters go the other way, trying the same three managers in turn.
 */
package am.imsdk.model.amim;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.ambase.IMBaseMsg;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.util.SparseArray;

import imsdk.data.localchatmessagehistory.IMChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IMUserMsg extends IMBaseMsg {

	public String mToCustomUserID = "";

	/**
	 * Recomputed after loading: 0 when the message has a server ID, -1 when it does not.
	 */
	public int mStatus = 0;

	public enum UserMsgType {
		/*! @brief 普通消息 */
		Normal(0),
		/*! @brief 消息单元 */
		Unit(1),
		/*! @brief 语音消息 */
		Audio(2),
		/*! @brief Photo 图片消息 */
		Photo(3),
		/*! @brief NormalFileText 文件 */
		NormalFileText(4),
		/*! @brief 视频消息 */
		Video(5),
		/*! @brief 文件消息 */
		File(6),
		/*! @brief 系统消息 */
		System(9),
		/*! @brief 好友申请 */
		IMSDKFriendRequest(10),
		/*! @brief 同意好友申请 */
		IMSDKAgreeToFriendRequest(11),
		/*! @brief 拒绝好友申请 */
		IMSDKRejectToFriendRequest(12),
		/*! @brief 黑名单消息 */
		IMSDKBlacklist(13),
		/*! @brief 通用的系统通知消息 */
		IMSDKNotice(20),
		/*! @brief 文件通知消息 */
		IMSDKNoticeFileText(24),
		/*! @brief 被加入群的通知消息 */
		IMSDKGroupNoticeBeAdded(31),
		/*! @brief 被踢出群的消息 */
		IMSDKGroupNoticeBeRemoved(32),
		/*! @brief 自定义消息 */
		Custom(100),
		/*! @brief CustomFileText 文件 */
		CustomFileText(104),
		/*! @brief CustomViewText 带特定内容的消息 */
		CustomViewText(101),
		/*! @brief CustomViewFileText 文件 */
		CustomViewFileText(105);

		private final int value;

		private UserMsgType(int value) {
			this.value = value;
		}

		public final int getValue() {
			return value;
		}

		/**
		 * Lookup is by wire value rather than ordinal, since the declared order does not follow
		 * the values (Custom 100 comes before CustomFileText 104 and CustomViewText 101).
		 */
		private static final SparseArray<UserMsgType> sValuesArray = new SparseArray<UserMsgType>();
		static {
			for (UserMsgType value : UserMsgType.values()) {
				sValuesArray.put(value.getValue(), value);
			}
		}

		/**
		 * Returns null for any unknown wire value, so callers such as the JSON constructor can end
		 * up with a null mUserMsgType.
		 */
		public static UserMsgType fromInt(int value) {
			UserMsgType imType = sValuesArray.get(value);
			if (imType == null) {
				DTLog.e("type == null");
				return null;
			}
			return imType;
		}

	}

	public UserMsgType mUserMsgType = UserMsgType.Normal;

	private IMChatMessage mUserChatMessage;
	
	private boolean showMsgTime;
	
	/**
	 * Non-null only while getUserChatMessage is constructing an IMChatMessage for this message.
	 */
	public static IMUserMsg sCreatingUserMsg;
	
	public IMUserMsg() {
		super();

		// These runtime-only fields are registered with the persistence base as ignored;
		// mExtraData is rebuilt from mContent and mStatus is recomputed in readFromFile.
		addIgnoreField("mStatus");
		addIgnoreField("mState");
		addIgnoreField("mUserChatMessage");
		addIgnoreField("mExtraData");
	}

	/* 仅能用于IMSDK解析收到的消息 */
	public IMUserMsg(JSONObject recvJsonObject) {
		this();

		if (recvJsonObject == null) {
			DTLog.e("recvJsonObject == null");
			return;
		}
		// Fields are filled in order and any failure returns early, leaving a partly filled
		// message that is still marked as received.
		mIsRecv = true;
		try {
			mServerSendTime = recvJsonObject.getLong("sendtime");
			mContent = recvJsonObject.getString("msgcontent");
			mMsgID = recvJsonObject.getLong("msgid");
			mUserMsgType = UserMsgType.fromInt(recvJsonObject.getInt("msgtype"));
			long uid = recvJsonObject.getLong("touid");
			if (uid == 0) {
				DTLog.e("uid == 0");
				return;
			}
			// The low four bits pick the manager: for example, a uid ending in hex 6 goes to the
			// customer service manager, one ending in 8 to the service number manager, and
			// anything else to the user manager.
			if ((uid & 0xF) == 6) {
				mToCustomUserID = IMCustomerServiceMgr.getInstance().getCustomUserID(uid);
			} else if ((uid & 0xF) == 8) {
				mToCustomUserID = IMServiceNumberMgr.getInstance().getCustomUserID(uid);
			} else {
				mToCustomUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
			}
			if (mToCustomUserID.length() == 0) {
				DTLog.e("mToCustomUserID.length() == 0, uid="+uid);
				return;
			}
			uid = recvJsonObject.getLong("fromuid");
			if (uid == 0) {
				DTLog.e("uid == 0");
				return;
			}
			if ((uid & 0xF) == 6) {
				mFromCustomUserID = IMCustomerServiceMgr.getInstance().getCustomUserID(uid);
			} else if ((uid & 0xF) == 8) {
				mFromCustomUserID = IMServiceNumberMgr.getInstance().getCustomUserID(uid);
			} else {
				mFromCustomUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
			}
			if (mFromCustomUserID.length() == 0) {
				DTLog.e("mFromCustomUserID.length() == 0, uid="+uid);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("recvJsonObject.get error! recvJsonObject=" + recvJsonObject);
			return;
		}
		mStatus = 0;
	}

	@Override
	public boolean generateLocalFullPath() {
		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return false;
		}

		// Unit messages are never given a storage path.
		if (mUserMsgType == UserMsgType.Unit) {
			DTLog.e("mUserMsgType == UserMsgType.Unit");
			return false;
		}

		// Three directory levels: a fixed name, the encoded own UID, and the MD5 of the peer's
		// custom ID, each with a readable decrypted counterpart.
		setDirectory("IUM", 0);
		setDecryptedDirectory("IMUserMsg", 0);
		setDirectory(DTTool.getEncodedString(IMPrivateMyself.getInstance().getUID()), 1);
		setDecryptedDirectory("" + IMPrivateMyself.getInstance().getUID(), 1);
		String oppositeCustomUserID = getOppositeCustomUserID();
		if (oppositeCustomUserID.length() == 0) {
			return false;
		}
		setDirectory(DTTool.getMD5String(oppositeCustomUserID), 2);
		setDecryptedDirectory(oppositeCustomUserID, 2);

		// Received messages need a server ID: msgID 42 gives the decrypted name "R_42". Sent
		// messages use "S_" plus the ID once they have one, and the bare client send time before
		// that.
		if (mIsRecv) {
			if (mMsgID == 0) {
				DTLog.e("mMsgID == 0");
				return false;
			}
			mLocalFileName = "R_" + DTTool.getEncodedString(mMsgID);
			mDecryptedLocalFileName = "R_" + mMsgID;
		} else {
			if (mMsgID != 0) {
				mLocalFileName = "S_" + DTTool.getEncodedString(mMsgID);
				mDecryptedLocalFileName = "S_" + mMsgID;
			} else {
				mLocalFileName = DTTool.getEncodedString(mClientSendTime);
				mDecryptedLocalFileName = mClientSendTime + "";
			}
		}
		return true;
	}

	@Override
	public String getSendStatusChangedNotificationKey() {
		if (mIsRecv) {
			DTLog.e("mIsRecv is true");
			return "";
		}
		// Empty for received messages; for sent ones it joins recipient and send time, so
		// recipient "u1" sent at 1000 gives "u1"+1000 = "u11000".
		return mToCustomUserID + mClientSendTime + "";
	}

	public String getOppositeCustomUserID() {
		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return "";
		}

		if (mIsRecv) {
			return mFromCustomUserID;
		} else {
			return mToCustomUserID;
		}
	}
	
	public long getToUID() {
		if (mToCustomUserID.length() == 0) {
			DTLog.e("mToCustomUserID.length() == 0");
			return 0;
		}
		// Managers are tried in order, user, customer service, then service number, and the first
		// nonzero UID wins; 0 means no manager knows the ID.
		long uid = IMUsersMgr.getInstance().getUID(mToCustomUserID);
		if (uid == 0) {
			uid = IMCustomerServiceMgr.getInstance().getUID(mToCustomUserID);
		}
		if (uid == 0) {
			uid = IMServiceNumberMgr.getInstance().getUID(mToCustomUserID);
		}
		return uid;
	}
	
	@Override
	public long getFromUID() {
		// Unlike the base version, this only requires a non-empty ID and falls through the same
		// three managers as getToUID.
		if (mFromCustomUserID.length() == 0) {
			DTLog.e("mFromCustomUserID.length() == 0");
			return 0;
		}
		long uid = IMUsersMgr.getInstance().getUID(mFromCustomUserID);
		if (uid == 0) {
			uid = IMCustomerServiceMgr.getInstance().getUID(mFromCustomUserID);
		}
		if (uid == 0) {
			uid = IMServiceNumberMgr.getInstance().getUID(mFromCustomUserID);
		}
		return uid;
	}

	public long getOppositeUID() {
		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return 0;
		}
		if (mIsRecv) {
			return getFromUID();
		} else {
			return getToUID();
		}
	}
	
	public boolean isShowMsgTime() {
		return showMsgTime;
	}

	public void setShowMsgTime(boolean showMsgTime) {
		this.showMsgTime = showMsgTime;
	}


	public IMChatMessage getUserChatMessage() {
		if (mUserChatMessage != null) {
			return mUserChatMessage;
		}
		
		// The static field exposes this message only during construction and is cleared right
		// after; the result is cached, so later calls reuse the same IMChatMessage.
		sCreatingUserMsg = this;
		mUserChatMessage = new IMChatMessage();
		sCreatingUserMsg = null;
		return mUserChatMessage;
	}

	@Override
	public boolean readFromFile() {
		// Loading is refused without a recipient, even for received messages.
		if (mToCustomUserID == null || mToCustomUserID.length() == 0) {
			return false;
		}
		boolean readSuccess = super.readFromFile();
		if (readSuccess) {
			if (mMsgID != 0) {
				mStatus = 0;
			} else {
				mStatus = -1;
			}
		}
		return readSuccess;
	}

}
