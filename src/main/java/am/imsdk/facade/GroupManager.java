/*
 * Static facade for group chat: it answers group membership and ownership queries, sends text or
 * bitmap messages, records audio to a group, and creates, dismisses, joins or leaves groups. Each
 * action validates state and parameters in a fixed order, and the first failing check stops the
 * call. Failures either record a reason in the shared lastError field and tell the caller's
 * listener, or are reported straight to the listeners. Actions that pass their checks configure a
 * background task with callbacks and start it. A static initializer subscribes one observer per
 * notification-center event, and these observers read the listener fields stored here.
 */
package am.imsdk.facade;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.model.IMAudioSender;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.teamsync.CreateGroupTask;
import am.imsdk.teamsync.GroupDeleteTask;
import am.imsdk.teamsync.UpdateGroupMemberTask;
import am.imsdk.task.msg.SendTeamMsgWithFileTask;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupManager {

	/**
	 * The listener fields are package-visible statics so that observers in this package can read
	 * them. Each setter replaces the previous listener, and null turns that callback off.
	 */
	static IMMyselfGroup.OnGroupMessageListener	groupMessageListener;
	static IMMyselfGroup.OnGroupEventsListener	groupEventsListener;
	static IMMyself.OnInitializedListener		initializedListener;
	/**
	 * Receives action outcomes from the notify helpers and from the rate-limit and bitmap failures
	 * below, in addition to the per-call listener. Each outcome is tagged with the action name and
	 * actionID.
	 */
	static IMMyselfGroup.OnGroupActionsListener	groupActionsListener;

	/**
	 * One failure reason is shared by every method, and each failing check overwrites it. Read it
	 * right after the call that failed. It starts empty.
	 */
	static String								lastError	= "";

	static {
		// Registration runs once, when the class is first initialized by any static call such as a
		// setter. Each named event gets its own observer object.
		DTNotificationCenter.getInstance().addObserver("GroupInitialized",
				new GroupInitializedObserver());
		DTNotificationCenter.getInstance().addObserver("GroupDeletedByUser",
				new GroupDeletedObserver());
		DTNotificationCenter.getInstance().addObserver("GroupNameUpdated",
				new GroupInfoUpdateObserver());
		DTNotificationCenter.getInstance().addObserver("CustomGroupInfoUpdated",
				new CustomGroupInfoObserver());
		DTNotificationCenter.getInstance().addObserver("GroupMemberUpdated",
				new GroupMemberObserver());
		DTNotificationCenter.getInstance().addObserver("AddedToGroup",
				new NewUserObserver());
		DTNotificationCenter.getInstance().addObserver("RemovedFromGroup",
				new GroupRemovedObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveTextFromGroup",
				new TeamTextMsgObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveCustomMessageFromGroup",
				new TeamCustomMsgObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapFromGroup",
				new BitmapFromGroupObserver());
	}

	public static void setOnGroupMessageListener(IMMyselfGroup.OnGroupMessageListener listener) {
		groupMessageListener = listener;
	}

	public static void setOnGroupEventsListener(IMMyselfGroup.OnGroupEventsListener listener) {
		groupEventsListener = listener;
	}

	public static void setOnInitializedListener(IMMyself.OnInitializedListener listener) {
		initializedListener = listener;
	}

	public static void setOnGroupActionsListener(IMMyselfGroup.OnGroupActionsListener listener) {
		groupActionsListener = listener;
	}

	/**
	 * Returns the reason left by the most recent failing check in any method of this class, not
	 * only the caller's own last call.
	 */
	public static String getLastError() {
		return lastError;
	}

	/**
	 * Time in milliseconds of the last accepted sendText or sendBitmap. 0 means nothing has been
	 * accepted since the class was loaded.
	 */
	public static long getLastSendTime() {
		return lastSendTime;
	}

	/**
	 * 初始化之后组模块可以使用
	 */
	public static boolean isGroupModuleReady() {
		// Both login and the flag saying group info was actually loaded must hold. Some actions
		// check only the second flag directly.
		return IMPrivateMyself.getInstance().isLogined() && IMPrivateMyself.getInstance().getGroupInfoInitedInFact();
	}

	/**
	 * Returns decimal IDs of groups whose owner UID is mine and whose owner custom user ID also
	 * matches mine. A mismatch on the second test only skips that group. A zero ID, a non-Group
	 * team or an unready module returns null, so callers must check for null.
	 */
	public static ArrayList<String> getOwnGroupIDList() {
		if (isGroupModuleReady()) {
			ArrayList<String> IDListRet = new ArrayList<String>();
			DTLog.d("IMPrivateMyself.getInstance().getGroupIDList():"
					+ IMPrivateMyself.getInstance().getGroupIDList());
			for (int index = 0; index < IMPrivateMyself.getInstance().getGroupIDList().size(); ++index) {
				// The private list holds boxed Long values, hence the cast. Each access fetches
				// the list from the singleton again.
				final long teamID = (Long) IMPrivateMyself.getInstance().getGroupIDList().get(index);
				if (teamID == 0) {
					DTLog.e("teamID == 0");
					lastError = "IMSDK Error";
					return null;
				}

				IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamID);
				if (teamInfo.mTeamType != IMPrivateTeamInfo.TeamType.Group) {
					DTLog.e("teamInfo.mTeamType != TeamType.Group,teamInfo.mTeamType=" + teamInfo.mTeamType);
					lastError = "IMSDK Error";
					return null;
				}

				if (teamInfo.mOwnerUID == IMPrivateMyself.getInstance().getUID()) {
					IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(teamID);
					// Ownership is confirmed twice, by numeric UID above and by custom user ID
					// here. A group that passes only the first test is left out without setting
					// lastError.
					if (!groupInfo.getOwnerCustomUserID().equals(IMMyself.getCustomUserID())) {
						DTLog.e("!groupInfo.getOwnerCustomUserID().equals(IMMyself.getCustomUserID()),IMMyself.getCustomUserID()="
								+ IMMyself.getCustomUserID());
						continue;
					}

					IDListRet.add(String.valueOf(teamID));
				}
			}

			DTLog.d("IMPrivateMyself.getInstance().getOwnGroupIDList():" + IDListRet);
			return IDListRet;
		} else {
			lastError = "group module not initialized yet.";
			return null;
		}
	}

	/**
	 * Unlike getOwnGroupIDList this never returns null; failures give an empty list. A zero ID
	 * discards the IDs already collected, so the list [12, 0, 34] yields [].
	 */
	public static ArrayList<String> getGroupIDList() {
		ArrayList<String> IDListRet = null;
		if (isGroupModuleReady()) {
			IDListRet = new ArrayList<String>();
			for (int index = 0; index < IMPrivateMyself.getInstance().getGroupIDList().size(); ++index) {
				final long teamID = (Long) IMPrivateMyself.getInstance().getGroupIDList().get(index);
				if (teamID == 0) {
					DTLog.e("teamID == 0");
					lastError = "IMSDK Error";
					IDListRet = new ArrayList<String>();
					return IDListRet;
				}

				// IDs are stored as String.valueOf(teamID), so string lookups by removeMember and
				// quitGroup match only that plain decimal form, e.g. "12" but not "012".
				IDListRet.add(String.valueOf(teamID));
			}

			return IDListRet;
		} else {
			lastError = "group module not initialized yet.";
			IDListRet = new ArrayList<String>();
			return IDListRet;
		}
	}

	public static boolean isOwnGroup(String groupID) {
		if (!isGroupModuleReady()) {
			lastError = "group module not initialized yet.";
			return false;
		}

		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			return false;
		}

		long teamID = Long.parseLong(groupID);
		IMPrivateTeamInfo teamInfo = IMTeamsMgr.getInstance().getTeamInfo(teamID);
		DTLog.d("teamInfo.mOwnerUID:" + teamInfo.mOwnerUID);
		if (teamInfo.mOwnerUID != IMPrivateMyself.getInstance().getUID()) {
			return false;
		}

		DTLog.d("IMPrivateMyself.getInstance().getGroupIDList():" + IMPrivateMyself.getInstance().getGroupIDList());
		// contains autoboxes teamID to Long, which matches the Long elements of the list.
		return IMPrivateMyself.getInstance().getGroupIDList().contains(teamID);
	}

	/**
	 * Membership is judged only from my private group ID list, not from the group's member list.
	 */
	public static boolean isInGroup(String groupID) {
		if (!isGroupModuleReady()) {
			lastError = "group module not initialized yet.";
			return false;
		}

		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			return false;
		}

		long teamID = Long.parseLong(groupID);
		return IMPrivateMyself.getInstance().getGroupIDList().contains(teamID);
	}

	/**
	 * The failure text comes from IMParamJudge through a local variable that shadows the static
	 * lastError. This class's own lastError is neither read nor changed.
	 */
	protected static void notifyLastErrorFailure(IMMyself.OnActionListener listener, String actionName, long actionID) {
		String lastError = IMParamJudge.getLastError();

		// Callbacks are delivered only on the main thread. On any other thread nothing is reported
		// and an error is only logged.
		if (!AppContext.isMainThread()) {
			DTLog.e("!AppContext.isMainThread()");
			return;
		}

		if (listener != null) {
			listener.onFailure(lastError);
		}
		if (groupActionsListener != null) {
			groupActionsListener.onActionFailure(actionName, lastError, actionID);
		}
	}

	/**
	 * Tells the per-call listener first and then the global groupActionsListener, on the main
	 * thread only.
	 */
	protected static void notifySuccess(IMMyself.OnActionListener listener, String actionName, long actionID) {
		if (!AppContext.isMainThread()) {
			DTLog.e("!AppContext.isMainThread()");
			return;
		}

		if (listener != null) {
			listener.onSuccess();
		}
		if (groupActionsListener != null) {
			groupActionsListener.onActionSuccess(actionName, actionID);
		}
	}

	/**
	 * Follows the same delivery rules as notifySuccess, using the error text the caller supplies.
	 */
	private static void notifyFailure(IMMyself.OnActionListener listener, String actionName, long actionID, String error) {
		if (!AppContext.isMainThread()) {
			DTLog.e("!AppContext.isMainThread()");
			return;
		}

		if (listener != null) {
			listener.onFailure(error);
		}
		if (groupActionsListener != null) {
			groupActionsListener.onActionFailure(actionName, error, actionID);
		}
	}

	/**
	 * Unlike the other methods, this leaves lastError unchanged when the group ID is illegal.
	 * Otherwise it returns the recorder's own answer.
	 */
	public static boolean startRecordingToGroup(String groupID) {
		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			return false;
		}

		return IMAudioSender.getInstance().startRecordingToGroup(groupID);
	}

	public static long stopRecordingToGroup(boolean canceled, long timeoutInSeconds, IMMyself.OnActionListener listener) {
		// actionID counts whole seconds: 5,432,100 ms gives 5432. Two actions started in the same
		// second therefore share an ID.
		final long actionID = System.currentTimeMillis() / 1000;
		// !canceled tells the sender whether to send the recording. If the sender refuses, only
		// the per-call listener hears of it, and synchronously.
		if (!IMAudioSender.getInstance().stopRecording(!canceled, timeoutInSeconds,
				new GroupAudioSendListener(listener, actionID), actionID)) {
			if (listener != null) {
				listener.onFailure("IMSDK Error");
			}
		}
		return actionID;
	}

	/**
	 * Checks run in this order: module loaded, text legal, ID legal, group in my list, me in the
	 * group's member list, then the rate limit.
	 */
	public static long sendText(String text, String groupID, IMMyself.OnActionListener listener) {
		final long actionID = System.currentTimeMillis() / 1000;
		if (!IMPrivateMyself.getInstance().getGroupInfoInitedInFact()) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				// The failure is posted to the main handler, so the listener is called after this
				// method returns rather than inside it.
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		if (!IMParamJudge.isIMTextLegal(text)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		if (!isInGroup(groupID)) {
			DTLog.d(getGroupIDList().toString());
			lastError = "It is not a group in my list.";
			if (listener != null) {
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		long teamID = Long.parseLong(groupID);
		// A zero ID returns without calling the listener and without changing lastError.
		if (teamID == 0) {
			DTLog.e("teamID == 0");
			return actionID;
		}

		IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(teamID);
		// The cached member list must also contain my custom user ID. A group that is in my ID
		// list but whose member list lacks me is refused with the same message.
		if (!groupInfo.getMemberList().contains(IMMyself.getCustomUserID())) {
			DTLog.d(IMTeamsMgr.getInstance().getTeamInfo(teamID).getUIDList().toString());
			DTLog.d(groupInfo.getMemberList().toString());
			lastError = "It is not a group in my list.";
			if (listener != null) {
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		// This rate limit is shared with sendBitmap through lastSendTime. A last send at 10,000 ms
		// and a call at 10,600 ms gives 600 < 1000, so the call is refused; at 11,000 ms it
		// passes. Unlike the earlier checks, this failure reaches both listeners synchronously.
		if (lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < SEND_FREQUENCY_UNIT) {
			if (listener != null) {
				listener.onFailure("发送频率太快");
			}
			if (groupActionsListener != null) {
				groupActionsListener.onActionFailure("sendText", "发送频率太快", actionID);
			}
			return actionID;
		}

		// The time is stamped before the message is built or sent. An accepted attempt therefore
		// counts toward the limit even if the send later fails.
		lastSendTime = System.currentTimeMillis();

		IMTeamMsg teamMsg = IMTeamMsgsMgr.getInstance().getUnsentTeamMsg(teamID, actionID);
		teamMsg.mTeamMsgType = IMTeamMsg.TeamMsgType.Normal;
		teamMsg.mTeamID = teamID;
		teamMsg.mContent = text;
		teamMsg.saveFile();

		// The history gets the unsent entry keyed by actionID and is saved. Observers of its
		// new-message key then receive the message, all before the send task starts.
		IMTeamChatMsgHistory teamChatMsgHistory = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistory(teamID);
		teamChatMsgHistory.insertUnsentTeamMsg(actionID);
		teamChatMsgHistory.saveFile();

		DTNotificationCenter.getInstance().postNotification(teamChatMsgHistory.getNewMsgNotificationKey(), teamMsg);
		IMPrivateRecentGroups.getInstance().insert(groupID);
		IMPrivateRecentGroups.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification("recentGroupsChanged");

		// The done callback gets the history, the message and the listener, while the failure
		// callback gets only the listener.
		SendTeamMsgWithFileTask task = new SendTeamMsgWithFileTask();
		task.doneEndListener = new SentMsgSaveCallback(teamChatMsgHistory, teamMsg, listener);
		task.failedEndListener = new ActionFailedEndForwarder(listener);
		task.teamMsg = teamMsg;
		task.start();

		return actionID;
	}

	/**
	 * Shared by sendText and sendBitmap. SEND_FREQUENCY_UNIT is the minimum gap in milliseconds
	 * between accepted sends.
	 */
	private static long	lastSendTime		= 0;
	private static long	SEND_FREQUENCY_UNIT	= 1000;

	/**
	 * Checks only ID legality and the shared rate limit, and reports failures synchronously to
	 * both listeners without setting lastError. Module state and membership are not checked here.
	 */
	public static long sendBitmap(Bitmap photo, String groupID, long timeoutInSeconds,
			IMMyself.OnActionProgressListener listener) {
		final long actionID = System.currentTimeMillis() / 1000;
		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			if (listener != null) {
				listener.onFailure(IMParamJudge.getLastError());
			}
			if (groupActionsListener != null) {
				groupActionsListener.onActionFailure("sendBitmap", IMParamJudge.getLastError(), actionID);
			}
			return actionID;
		}

		if (lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < SEND_FREQUENCY_UNIT) {
			if (listener != null) {
				listener.onFailure("发送频率太快");
			}
			if (groupActionsListener != null) {
				groupActionsListener.onActionFailure("sendBitmap", "发送频率太快", actionID);
			}
			return actionID;
		}

		lastSendTime = System.currentTimeMillis();

		// The bitmap is stored through the image manager first, because the message content refers
		// to its file ID.
		IMImagePhoto imagePhoto = IMImagesMgr.getInstance().getPhoto(photo);
		imagePhoto.saveFile();

		// The content is JSON with the keys fileID, width and height, and the dimensions come from
		// the stored photo's bitmap.
		JSONObject contentJson = new JSONObject();
		try {
			contentJson.put("fileID", imagePhoto.mFileID);
			contentJson.put("width", imagePhoto.getBitmap().getWidth());
			contentJson.put("height", imagePhoto.getBitmap().getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("jsonObject.put error!  fileID=" + imagePhoto.mFileID + " width="
					+ imagePhoto.getBitmap().getWidth() + " height=" + imagePhoto.getBitmap().getHeight());
			if (listener != null) {
				listener.onFailure("IMSDK Error");
			}
			if (groupActionsListener != null) {
				groupActionsListener.onActionFailure("sendBitmap", "IMSDK Error", actionID);
			}
			return actionID;
		}

		long groupIDLong = Long.parseLong(groupID);
		IMTeamMsg teamMsg = IMTeamMsgsMgr.getInstance().getUnsentTeamMsg(groupIDLong, actionID);
		teamMsg.mTeamID = groupIDLong;
		teamMsg.mContent = contentJson.toString();

		teamMsg.mTeamMsgType = IMTeamMsg.TeamMsgType.Photo;
		teamMsg.saveFile();
		IMTeamChatMsgHistory teamChatMsgHistory = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistory(
				teamMsg.mTeamID);
		// The history entry here is keyed by the message's client send time, whereas sendText keys
		// it by actionID.
		teamChatMsgHistory.insertUnsentTeamMsg(teamMsg.mClientSendTime);
		teamChatMsgHistory.saveFile();

		// This notification carries no message object. The recent-groups event name differs from
		// the one sendText posts.
		DTNotificationCenter.getInstance().postNotification(teamChatMsgHistory.getNewMsgNotificationKey());

		IMPrivateRecentGroups.getInstance().insert(groupID);
		IMPrivateRecentGroups.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification("IMMyRecentGroupsDataChanged");

		SendTeamMsgWithFileTask task = new SendTeamMsgWithFileTask();
		task.doneEndListener = new BitmapSendDoneCallback(teamChatMsgHistory, teamMsg, listener, actionID);
		task.progressListener = new ProgressForwarder(listener);
		task.failedEndListener = new BitmapSendFailedCallback(listener, actionID);
		task.teamMsg = teamMsg;
		// A non-positive timeout keeps the task's own default. The task's start time is set to
		// actionID.
		if (timeoutInSeconds > 0) {
			task.timeoutSeconds = timeoutInSeconds;
		}
		task.startTime = actionID;
		task.start();

		return actionID;
	}

	/**
	 * Only one group creation may run at a time. A non-null CreateGroupTask singleton counts as in
	 * progress, and the request is refused with a busy message.
	 */
	public static long createGroup(String groupName, IMMyself.OnActionResultListener listener) {
		final long actionID = System.currentTimeMillis() / 1000;

		if (!isGroupModuleReady()) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				// Posted to the main handler, so the result listener is told after this call
				// returns.
				AppContext.getMainHandler().post(new CreatingGroupNotifier(listener));
			}
			return actionID;
		}

		if (!IMParamJudge.isGroupNameLegal(groupName)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				AppContext.getMainHandler().post(new CreatingGroupNotifier(listener));
			}
			return actionID;
		}

		if (CreateGroupTask.getInstance() != null) {
			lastError = "正在创建群";
			if (listener != null) {
				AppContext.getMainHandler().post(new CreatingGroupNotifier(listener));
			}
			return actionID;
		}

		// The singleton is created and then fetched back, so the instance that blocks other calls
		// is the same one that is configured and started.
		CreateGroupTask.createInstance();

		CreateGroupTask createGroupTask = CreateGroupTask.getInstance();
		createGroupTask.groupName = groupName;
		createGroupTask.doneEndListener = new CreateGroupCallback(createGroupTask, listener);
		createGroupTask.failedEndListener = new ResultFailureForwarder(listener);
		createGroupTask.startTime = actionID;
		createGroupTask.start();

		return actionID;
	}

	/**
	 * Only the owner may dismiss a group. isOwnGroup repeats the readiness and ID checks and may
	 * set its own lastError, which is then overwritten here.
	 */
	public static long dismissGroup(String groupID, IMMyself.OnActionListener listener) {
		final long actionID = System.currentTimeMillis() / 1000;

		if (!isGroupModuleReady()) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		if (!isOwnGroup(groupID)) {
			lastError = "It is not your own group";
			if (listener != null) {
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		long teamID = Long.parseLong(groupID);
		// A zero ID returns without notifying anyone.
		if (teamID == 0) {
			DTLog.e("teamID == 0");
			return actionID;
		}

		// Both callbacks receive only the listener, and neither is given actionID.
		GroupDeleteTask deleteGroupTask = new GroupDeleteTask();
		deleteGroupTask.failedEndListener = new ActionFailedEndListener(listener);
		deleteGroupTask.doneEndListener = new ActionSuccessForwarder(listener);
		deleteGroupTask.groupID = teamID;
		deleteGroupTask.start();
		return actionID;
	}

	/**
	 * Unlike dismissGroup, every failure here goes synchronously to the per-call listener only,
	 * and groupActionsListener is not told.
	 */
	public static long addMember(String userID, String groupID, IMMyself.OnActionListener listener) {
		final long actionID = System.currentTimeMillis() / 1000;

		if (!IMPrivateMyself.getInstance().getGroupInfoInitedInFact()) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		if (!IMParamJudge.isCustomUserIDLegal(userID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		long teamID = Long.parseLong(groupID);
		// A non-positive ID is refused with a fixed message, and lastError stays unchanged.
		if (teamID <= 0) {
			if (listener != null) {
				listener.onFailure("非法groupID");
			}
			return actionID;
		}

		IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(teamID);
		// An empty cached member list is treated as an internal error, not as a group with no
		// members.
		if (groupInfo.getMemberList().size() <= 0) {
			DTLog.e("groupInfo.getMemberList().size() <= 0");
			if (listener != null) {
				listener.onFailure("IMSDK Error");
			}
			return actionID;
		}

		// Adding a member who is already present is refused before any request is made.
		if (groupInfo.getMemberList().contains(userID)) {
			lastError = "Group already contain this member.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		// The same UpdateGroupMemberTask serves add, remove, quit and join. mRemoveMember is left
		// unset here and set to true for removal.
		UpdateGroupMemberTask addMemberTask = new UpdateGroupMemberTask();
		addMemberTask.failedEndListener = new ActionFailedEndListener(listener);
		addMemberTask.doneEndListener = new ActionSuccessForwarder(listener);
		addMemberTask.mCustomUserID = userID;
		addMemberTask.mTeamID = teamID;
		addMemberTask.start();
		return actionID;
	}

	/**
	 * Checks run in this order: module loaded, user ID legal, group ID legal, group in my list by
	 * string match, positive ID, non-empty member list, user is a member, user is not me.
	 */
	public static long removeMember(String userID, String groupID, IMMyself.OnActionListener listener) {
		final long actionID = System.currentTimeMillis() / 1000;

		if (!IMPrivateMyself.getInstance().getGroupInfoInitedInFact()) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		if (!IMParamJudge.isCustomUserIDLegal(userID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		if (!getGroupIDList().contains(groupID)) {
			lastError = "It is not a group in my list";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		long fromTeamID = Long.parseLong(groupID);
		if (fromTeamID <= 0) {
			DTLog.e("fromTeamID <= 0");
			if (listener != null) {
				listener.onFailure("非法groupID");
			}
			return actionID;
		}

		IMGroupInfo groupInfo = IMTeamsMgr.getInstance().getGroupInfo(fromTeamID);
		if (groupInfo.getMemberList().size() == 0) {
			DTLog.e("groupInfo.getMemberList().size() == 0");
			if (listener != null) {
				listener.onFailure("IMSDK Error");
			}
			return actionID;
		}

		if (!groupInfo.getMemberList().contains(userID)) {
			lastError = "The user is not a member of Group.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		// Removing myself is refused here; quitGroup is the path that removes my own ID.
		if (userID.equals(IMMyself.getCustomUserID())) {
			lastError = "Couldn't remove yourself.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		UpdateGroupMemberTask removeMemberTask = new UpdateGroupMemberTask();
		removeMemberTask.failedEndListener = new ActionFailedEndListener(listener);
		removeMemberTask.doneEndListener = new ActionSuccessForwarder(listener);
		removeMemberTask.mTeamID = fromTeamID;
		removeMemberTask.mCustomUserID = userID;
		removeMemberTask.mRemoveMember = true;
		removeMemberTask.start();
		return actionID;
	}

	/**
	 * Only this first failure is posted to the main handler; every later failure reaches the
	 * listener synchronously.
	 */
	public static long quitGroup(String groupID, IMMyself.OnActionListener listener) {
		final long actionID = System.currentTimeMillis() / 1000;

		if (!IMPrivateMyself.getInstance().getGroupInfoInitedInFact()) {
			lastError = "group module not initialized yet.";
			if (listener != null) {
				AppContext.getMainHandler().post(new GroupLastErrorNotifier(listener));
			}
			return actionID;
		}

		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		// getOwnGroupIDList can return null, hence the null check. An owner cannot quit their own
		// group.
		ArrayList<String> ownGroupIDs = getOwnGroupIDList();
		if (ownGroupIDs != null && ownGroupIDs.contains(groupID)) {
			lastError = "Couldn't quit your owner Group.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		if (!getGroupIDList().contains(groupID)) {
			lastError = "It is not a group in my list.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		// Group info here comes from IMSDKGroup rather than IMTeamsMgr, and a null result returns
		// without notifying the listener.
		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(groupID);
		if (groupInfo == null) {
			DTLog.e("groupInfo == null");
			return actionID;
		}

		if (!groupInfo.getMemberList().contains(IMMyself.getCustomUserID())) {
			lastError = "It is not a group in my list.";
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return actionID;
		}

		long teamID = Long.parseLong(groupID);
		if (teamID <= 0) {
			DTLog.e("teamID <= 0");
			return actionID;
		}

		UpdateGroupMemberTask quitGroupTask = new UpdateGroupMemberTask();
		quitGroupTask.failedEndListener = new ActionFailedEndListener(listener);
		quitGroupTask.doneEndListener = new ActionSuccessForwarder(listener);
		quitGroupTask.mTeamID = teamID;
		// Quitting is a removal of my own custom user ID through the member task.
		quitGroupTask.mCustomUserID = IMMyself.getCustomUserID();
		quitGroupTask.mRemoveMember = true;
		quitGroupTask.start();
		return actionID;
	}

	/**
	 * Private helper that checks only ID legality. It sends my custom user ID through the member
	 * task without setting mRemoveMember.
	 */
	private static void joinGroup(String groupID, IMMyself.OnActionListener listener) {
		if (!IMParamJudge.isGroupIDLegal(groupID)) {
			lastError = IMParamJudge.getLastError();
			if (listener != null) {
				listener.onFailure(lastError);
			}
			return;
		}

		long teamID = Long.parseLong(groupID);
		UpdateGroupMemberTask joinGroupTask = new UpdateGroupMemberTask();
		joinGroupTask.failedEndListener = new ActionFailedEndListener(listener);
		joinGroupTask.doneEndListener = new ActionSuccessForwarder(listener);
		joinGroupTask.mCustomUserID = IMMyself.getCustomUserID();
		joinGroupTask.mTeamID = teamID;
		joinGroupTask.start();
	}
}
