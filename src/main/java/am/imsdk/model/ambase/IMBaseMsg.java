/*
 * Abstract persisted chat message holding server and client IDs, send times, direction, sender and
 * raw content, shared by user and team messages. Audio, photo and file messages and group
 * membership notices keep a JSON object in mContent. The accessors lazily parse it into mExtraData
 * and read keys from it, falling back to mContent or a default when a key is missing. Type checks
 * branch on whether the instance is an IMUserMsg or an IMTeamMsg. setFileID writes back the other
 * way, putting a key into the parsed object and serializing it into mContent.
 */
package am.imsdk.model.ambase;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsg.TeamMsgType;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.persist.PersistentModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMBaseMsg extends PersistentModel {

	// 后台服务器的消息id
	public long mMsgID = 0;

	public long mClientSendTime = 0;

	// 消息方向, true表示收到的, false是发出的
	public boolean mIsRecv = false;

	// 服务器接收消息的时间戳
	public long mServerSendTime = 0;

	public String mFromCustomUserID = "";

	// 消息内容
	public String mContent = "";
	
	/**
	 * Cached parse of mContent; once set, even as an empty object, it is not re-parsed, so
	 * mContent must hold its final JSON before the first getExtraData call.
	 */
	public JSONObject mExtraData;

	public IMBaseMsg() {
		mLevel = 2;
	}

	private void createExtraData() {
		if (mExtraData != null) {
			return;
		}
		// Assigned before the type checks, so message types that carry no JSON, and content that
		// fails to parse, end up with an empty object rather than null.
		mExtraData = new JSONObject();

		if (this instanceof IMTeamMsg) {
			IMTeamMsg msg = (IMTeamMsg) this;
			if (!isAudioMsg() && !isPhotoMsg() && !isFileTextMsg()
					&& msg.mTeamMsgType != TeamMsgType.IMSDKGroupNewUser
					&& msg.mTeamMsgType != TeamMsgType.IMSDKGroupUserRemoved) {
				return;
			}
		}
		if (this instanceof IMUserMsg) {
			IMUserMsg msg = (IMUserMsg) this;
			if (!isAudioMsg() && !isPhotoMsg() && !isFileTextMsg()
					&& msg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeAdded
					&& msg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeRemoved) {
				return;
			}
		}

		// Empty content leaves the empty object in place, so later key lookups throw JSONException
		// and each accessor falls back to its default.
		if (mContent == null || mContent.length() == 0) {
			DTLog.e("mContent == null");
			return;
		}
		try {
			mExtraData = new JSONObject(mContent);
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("new JSONObject JSONException ! mContent=" + mContent);
		}

	}

	public JSONObject getExtraData() {
		if (mExtraData != null) {
			return mExtraData;
		}
		createExtraData();
		return mExtraData;
	}

	/*! @brief 若为音频消息，返回连音时长（精确到秒，四舍五入） */
	public long getAudioDuration() {

		long audioDuration = 0;
		if (this instanceof IMUserMsg) {
			IMUserMsg userMsg = (IMUserMsg) this;
			if (userMsg.mUserMsgType != UserMsgType.Audio) {
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Audio , userMsg.mUserMsgType="
						+ userMsg.mUserMsgType);
				return audioDuration;
			}
		} else if (this instanceof IMTeamMsg) {
			IMTeamMsg teamMsg = (IMTeamMsg) this;
			if (teamMsg.mTeamMsgType != TeamMsgType.Audio) {
				DTLog.e("teamMsg.mTeamMsgType != TeamMsgType.Audio , teamMsg.mTeamMsgType="
						+ teamMsg.mTeamMsgType);
				return audioDuration;
			}
		} else {
			DTLog.e("!(this instanceof IMTeamMsg)");
			return audioDuration;
		}

		if (mExtraData == null) {
			createExtraData();
		}
		if (mExtraData == null) {
			DTLog.e("mExtraData == null");
			return audioDuration;
		}

		long durationInMilliSeconds = 0;
		try {
			if (mExtraData.has("durationInMilliSeconds")) {
				durationInMilliSeconds = mExtraData.getLong("durationInMilliSeconds");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Rounds to the nearest second: 1499 ms gives 1999/1000 = 1, 1500 ms gives 2000/1000 = 2.
		audioDuration = (durationInMilliSeconds + 500) / 1000;
		// Any duration under 500 ms, including a missing key read as 0, reports 1 second rather
		// than 0.
		if (audioDuration == 0) {
			audioDuration = 1;
		}
		return audioDuration;

	}

	/*! @brief 若为音频或图片或文件消息，返回文件ID */
	public String getFileID() {

		if (!shouldHasFileID()) {
			DTLog.e("!shouldHasFileID()");
			return "";
		}

		String fileID = "";
		try {
			// A missing "fileID" key throws, and the whole mContent is then tried as the file ID
			// before the legality check.
			fileID = getExtraData().getString("fileID");
		} catch (JSONException e) {
			e.printStackTrace();
			fileID = mContent;
		}
		if (!IMParamJudge.isFileIDLegal(fileID)) {
			DTLog.e("!IMParamJudge.isFileIDLegal(fileID) , fileID=" + fileID);
			return "";
		}
		return fileID;

	}

	/*! @brief 若为音频消息，返回音频格式 */
	public String getAudioFormat() {
		if (!isAudioMsg()) {
			DTLog.e("!isAudioMsg()");
			return "";
		}

		JSONObject eData = getExtraData();
		// Default used only when the "format" key is absent or unreadable.
		String audioFormat = "iLBC";
		try {
			audioFormat = eData.getString("format");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return audioFormat;
	}

	/*! @brief 若为图片消息，返回图片宽度 */
	public double getPhotoWidth() {
		// No type check here; a message without a "width" key yields 0, and getPhotoHeight behaves
		// the same way.
		double width = 0;
		try {
			width = getExtraData().getDouble("width");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return width;
	}

	/*! @brief 若为图片消息，返回图片高度 */
	public double getPhotoHeight() {
		double height = 0;
		try {
			height = getExtraData().getDouble("height");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return height;
	}
	
	public abstract String getSendStatusChangedNotificationKey();
	
	/*! @brief 是否是图片消息 */
	public boolean isPhotoMsg() {
		if (this instanceof IMUserMsg) {
			IMUserMsg userMsg = (IMUserMsg) this;
			if (userMsg.mUserMsgType != UserMsgType.Photo) {
				return false;
			}
		} else {
			// An instance that is neither subclass logs an error and counts as not matching;
			// isAudioMsg and isFileTextMsg do the same.
			if (!(this instanceof IMTeamMsg)) {
				DTLog.e("!(this instanceof IMTeamMsg)");
				return false;
			}
			IMTeamMsg teamMsg = (IMTeamMsg) this;
			if (teamMsg.mTeamMsgType != TeamMsgType.Photo) {
				return false;
			}
		}
		return true;
	}

	/*! @brief 是否是语音消息 */
	public boolean isAudioMsg() {
		if (this instanceof IMUserMsg) {
			IMUserMsg userMsg = (IMUserMsg) this;
			if (userMsg.mUserMsgType != UserMsgType.Audio) {
				return false;
			}
		} else {
			if (!(this instanceof IMTeamMsg)) {
				DTLog.e("!(this instanceof IMTeamMsg)");
				return false;
			}
			IMTeamMsg teamMsg = (IMTeamMsg) this;
			if (teamMsg.mTeamMsgType != TeamMsgType.Audio) {
				return false;
			}
		}
		return true;
	}

	/*! @brief 是否是文件消息 */
	public boolean isFileTextMsg() {
		if (this instanceof IMUserMsg) {
			IMUserMsg userMsg = (IMUserMsg) this;
			if (userMsg.mUserMsgType != UserMsgType.NormalFileText
					&& userMsg.mUserMsgType != UserMsgType.CustomFileText
					&& userMsg.mUserMsgType != UserMsgType.CustomViewFileText) {
				return false;
			}
		} else {
			if (!(this instanceof IMTeamMsg)) {
				DTLog.e("!(this instanceof IMTeamMsg)");
				return false;
			}
			IMTeamMsg teamMsg = (IMTeamMsg) this;
			// Team messages accept only these two file types, while user messages also accept
			// CustomViewFileText.
			if (teamMsg.mTeamMsgType != TeamMsgType.NormalFileText
					&& teamMsg.mTeamMsgType != TeamMsgType.CustomFileText) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Decides which messages getFileID serves; it covers the same three groups that
	 * createExtraData parses.
	 */
	public boolean shouldHasFileID() {
		return isAudioMsg() || isPhotoMsg() || isFileTextMsg();
	}
	
	/**
	 * Only team join and removal notices name an operated user; user messages always return false
	 * here.
	 */
	public boolean shouldHasOperationUser() {
		if (this instanceof IMTeamMsg) {
			IMTeamMsg msg = (IMTeamMsg) this;
			return (msg.mTeamMsgType == IMTeamMsg.TeamMsgType.IMSDKGroupNewUser
					|| msg.mTeamMsgType == IMTeamMsg.TeamMsgType.IMSDKGroupUserRemoved);
		}
		return false;
	}
	
	public String getGroupID() {
		String groupID = "";
		if (this instanceof IMUserMsg) {
			IMUserMsg userMsg = (IMUserMsg) this;
			if (userMsg.mUserMsgType == UserMsgType.IMSDKGroupNoticeBeAdded
					|| userMsg.mUserMsgType == UserMsgType.IMSDKGroupNoticeBeRemoved) {
				try {
					groupID = getExtraData().getString("groupID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!IMParamJudge.isGroupIDLegal(groupID)) {
					// When the "groupID" key is missing or illegal, mContent itself is tried as
					// the group ID.
					if (IMParamJudge.isGroupIDLegal(mContent)) {
						groupID = mContent;
					} else {
						DTLog.e("!IMParamJudge.isGroupIDLegal(mContent)");
						groupID = "";
					}
				}
			} else {
				DTLog.e("userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeAdded && userMsg.mUserMsgType != UserMsgType.IMSDKGroupNoticeBeRemoved ,userMsg.mUserMsgType="
						+ userMsg.mUserMsgType);
			}
		} else if (this instanceof IMTeamMsg) {
			// For team messages the group ID is the numeric team ID turned into a string, so it
			// needs no JSON.
			groupID = String.valueOf(((IMTeamMsg) this).mTeamID);
		} else {
			DTLog.e("!(this instanceof IMTeamMsg)");
		}
		return groupID;
	}
	
	public String getOperationCustomUserID() {
		if (!shouldHasOperationUser()) {
			DTLog.e("!shouldHasOperationUser()");
			return "";
		}
		String customUserID = "";
		try {
			customUserID = getExtraData().getString("customUserID");
		} catch (JSONException e) {
		}
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			customUserID = mContent;
			if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID)");
				return "";
			}
		}
		return customUserID;
	}
	
	public long getOperationUID() {
		if (!shouldHasOperationUser()) {
			DTLog.e("!shouldHasOperationUser()");
			return 0;
		}
		long uID = 0;
		try {
			uID = getExtraData().getLong("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing "uid" key leaves 0, which triggers lookup by the operated custom user ID
		// through the user manager.
		if (uID != 0) {
			return uID;
		} else {
			String customUserID = getOperationCustomUserID();
			if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
				DTLog.e("!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
				return 0;
			}
			return IMUsersMgr.getInstance().getUID(customUserID);
		}
	}
	
	public long getFromUID() {
		// Resolves only through IMUsersMgr; IMUserMsg overrides this to try further managers.
		if (!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID)) {
			DTLog.e("!IMParamJudge.isCustomUserIDLegal(mFromCustomUserID) , mFromCustomUserID=" + mFromCustomUserID);
			return 0;
		}
		return IMUsersMgr.getInstance().getUID(mFromCustomUserID);
	}


	public void setFileID(String fileID) {
		if (!IMParamJudge.isFileIDLegal(fileID)) {
			DTLog.e("!IMParamJudge.isFileIDLegal(fileID), fileID=" + fileID);
			return;
		}

		try {
			// The cached object keeps any "progress" key, but org.json removes a key put with a
			// null value, so the copy written to mContent drops "progress".
			getExtraData().put("fileID", fileID);
			JSONObject newFile = new JSONObject(getExtraData().toString());
			newFile.put("progress", null);
			mContent = newFile.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("JSONException ! fileID=" + fileID + " getExtraData().toString()="
					+ getExtraData().toString());
		}
	}

}
