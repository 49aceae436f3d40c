/*
 * Keeps the signed-in user's own state as a replaceable singleton: password, team and group ID
 * lists, login status and a set of init flags, read from the user's file when the custom user ID
 * maps to a positive UID. onUserLoginInit clears the flags and starts QueryUserExInfoTask,
 * TeamSyncTask, FriendSyncAction, CustomerServiceSyncAction and a main-photo request. Each done
 * callback sets its own flag, and checkAllInited latches mAllInited and saves once the required
 * flags are true. Login status changes are broadcast through DTNotificationCenter. A heartbeat
 * chain re-posts itself on every call, sends a command only while logged in, and asks for
 * reconnects after failures.
 */
package am.imsdk.model;

import am.foundation.lib.runtime.app.AppContext;
import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.action.ActionManager;
import am.imsdk.action.BaseAction;
import am.imsdk.action.BaseAction.DoneEndListener;
import am.imsdk.action.BaseAction.FailedEndListener;
import am.imsdk.action.BaseAction.FailedListener;
import am.imsdk.action.CustomerServiceSyncAction;
import am.imsdk.action.QueryUserExInfoTask;
import am.imsdk.action.relation.FriendSyncAction;
import am.imsdk.team.TeamSyncTask;
import am.imsdk.command.session.HeartbeatCommand;
import am.imsdk.facade.MainPhotoHelper;
import am.imsdk.facade.SdkSessionManager;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.imgroup.IMPrivateRecentGroups;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.model.userslist.IMPrivateBlacklistMgr;
import am.imsdk.model.userslist.IMPrivateFriendsMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.LoginStatus;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.mainphoto.IMSDKMainPhoto;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class IMPrivateMyself extends IMPrivateUserInfo {

	private static volatile IMPrivateMyself sSingleton = null;

	public static IMPrivateMyself getInstance() {
		if (sSingleton == null) {
			synchronized (IMPrivateMyself.class) {
				if (sSingleton == null) {
					sSingleton = new IMPrivateMyself();
				}
			}
		}
		// Only a log line; callers still receive whatever the field holds.
		if (sSingleton == null) {
			DTLog.e("sSingleton == null");
		}

		return sSingleton;
	}

	public static void newInstance() {
		synchronized (IMPrivateMyself.class) {
			// the replaced instance's heartbeat chain and observer end with it
			if (sSingleton != null) {
				AppContext.removeCallbacks(sSingleton.mHeartbeatRunnable);
				DTNotificationCenter.getInstance().removeObserver(sSingleton.mHeartbeatObserver);
			}
			sSingleton = new IMPrivateMyself();
		}
	}

	boolean mCustomUserInfoInited = false; // 是否已准备完毕userinfo
	boolean mAppInfoInited = false; // 是否已获得APP相关信息

	/**
	 * InFact flags are set by sync callbacks. checkInitAllInFact starts a sync only for a flag
	 * that is still false, so a failed sync is retried on the next machine-login init.
	 */
	boolean mCustomUserInfoInitedInFact = false;
	boolean mAppInfoInitedInFact = false;
	boolean mMainPhotoInitedInFact = false;
	boolean mNicknameInitedInFact = false;

	private boolean mCustomerServiceInitedInFact = false;

	boolean mGroupInfoInitedInFact = false;
	boolean mRelationsInitedInFact = false;

	/**
	 * One-way latch: once true, checkAllInited no longer saves for the all-inited case.
	 */
	private boolean mAllInited = false;

	private String mPassword = "";
	/**
	 * Holds boxed Long IDs, so contains and remove with a long argument compare by value.
	 * mGroupIDsList is the Group-typed subset.
	 */
	private ArrayList mAryTeamIDs = new ArrayList();
	ArrayList mGroupIDsList = new ArrayList();

	private LoginStatus mLoginStatus = LoginStatus.None; // 当前是否已登陆

	private boolean mAutoLogin = true;

	private IMPrivateMyself() {
		mLevel = 2;

		addIgnoreField("mLoginStatus");

		addIgnoreField("mCustomUserInfoInited");

		addIgnoreField("mGroupInited");
		addIgnoreField("mRelationInited");
		addIgnoreField("mAllInited");

		addIgnoreField("mHeartbeatRunnable");
		addIgnoreField("mHeartbeatObserver");

		addRenameField("mGroupIDsList", "mGroupIDsList");

		// Without a custom user ID, the UID stays at its default and no file is read.
		if (IMMyself.getCustomUserID() != null
				&& IMMyself.getCustomUserID().length() > 0) {

			mUID = IMUsersMgr.getInstance().getUID(IMMyself.getCustomUserID());

			if (mUID > 0) {
				long uid = mUID;
				// readFromFile may overwrite mUID; a mismatch with the looked-up UID is only
				// logged, and the file's value is kept.
				readFromFile();
				if (mUID != uid) {
					DTLog.e("mUID != uid");
				}
			}
		}

		// Arms the repeating chain from construction; nothing is sent until the status becomes
		// Logined.
		heartbeat();

		// The observer is kept in a field so newInstance can detach it from the replaced instance.
		DTNotificationCenter.getInstance().addObserver(
				"heartbeat", mHeartbeatObserver = new java.util.Observer() {
					public void update(java.util.Observable observable, Object data) {
						checkIfIPAddressChanged();
					}
				});
	}

	public final String getPassword() {
		if (mPassword == null) {
			mPassword = "";
		}
		return mPassword;
	}

	public final void setPassword(String password) {
		mPassword = password;
	}

	public final ArrayList getTeamIDList() {
		return mAryTeamIDs;
	}

	public final ArrayList getGroupIDList() {
		return mGroupIDsList;
	}

	/**
	 * mGroupIDsList is rebuilt holding only team IDs whose team type is Group, each once.
	 */
	public final void setTeamIDs(ArrayList ary) {
		// Copies the given elements, so later changes to the caller's list do not reach
		// mAryTeamIDs.
		mAryTeamIDs.clear();
		mAryTeamIDs.addAll(ary);

		mGroupIDsList.clear();

		// Each ID is looked up in IMTeamsMgr; IDs repeated in the input appear once in
		// mGroupIDsList but keep their duplicates in mAryTeamIDs.
		for (long id : (ArrayList<Long>) mAryTeamIDs) {
			IMPrivateTeamInfo ti = IMTeamsMgr.getInstance().getTeamInfo(id);
			if (ti.mTeamType == IMPrivateTeamInfo.TeamType.Group) {
				if (mGroupIDsList.contains(id) == false) {
					mGroupIDsList.add(id);
				}
			}
		}
	}

	public final void addTeamID(long teamID) {
		if (mAryTeamIDs.contains(teamID)) {
			DTLog.d("addTeamID mAryTeamIDs.contains");
			return;
		}

		mAryTeamIDs.add(teamID);

		// Non-Group teams stay in mAryTeamIDs and are only logged, so mGroupIDsList never holds
		// them.
		IMPrivateTeamInfo ti = IMTeamsMgr.getInstance().getTeamInfo(teamID);

		if (ti.mTeamType == IMPrivateTeamInfo.TeamType.Group) {
			if (mGroupIDsList.contains(teamID) == false) {
				mGroupIDsList.add(teamID);
			}
		} else {
			DTLog.e("addTeamID teamInfo.mTeamType != TeamType.Group "
					+ ", teamID=" + teamID + " teamInfo.mTeamType="
					+ ti.mTeamType.getValue() + " TeamType.Group="
					+ IMPrivateTeamInfo.TeamType.Group.getValue());
		}

	}

	public final boolean removeTeam(long teamID) {
		if (mAryTeamIDs.contains(teamID) == false) {
			// A group ID without a matching team ID is purged here, yet the call still reports
			// false.
			if (mGroupIDsList.contains(teamID)) {
				mGroupIDsList.remove(teamID);
				DTLog.e("mGroupIDsList.contains(teamID), teamID=" + teamID);
			}
			return false;
		}

		// teamID is a long, which cannot narrow to int, so this boxes to Long and calls
		// remove(Object), removing by value rather than by index.
		mAryTeamIDs.remove(teamID);
		mGroupIDsList.remove(teamID);
		return true;
	}

	public final boolean isLogined() {
		return (mLoginStatus == LoginStatus.Logined);
	}

	public final LoginStatus getLoginStatus() {
		return mLoginStatus;
	}

	public final void setLoginStatus(LoginStatus loginStatus) {
		// Only a real change notifies; observers receive the old status as data and can read the
		// new one through getLoginStatus.
		if (mLoginStatus != loginStatus) {
			LoginStatus oldLoginStatus = mLoginStatus;
			mLoginStatus = loginStatus;

			DTNotificationCenter
					.getInstance()
					.postNotification(
							"IMLoginStatusUpdated",
							oldLoginStatus);
			DTLog.d("newLoginStatus:" + mLoginStatus);

		}
	}

	public final boolean getAutoLogin() {
		return mAutoLogin;
	}

	public final void setAutoLogin(boolean autoLogin) {
		mAutoLogin = autoLogin;
	}

	public final boolean getCustomUserInfoInited() {
		// Stays false while not Logined even if the flag is set; getAllInited below skips that
		// login check.
		return mCustomUserInfoInited
				&& getInstance().getLoginStatus() == LoginStatus.Logined;
	}

	public final boolean getCustomUserInfoInitedInFact() {
		return mCustomUserInfoInitedInFact;
	}

	public final boolean getAllInited() {
		return mCustomUserInfoInited && mGroupInfoInitedInFact
				&& mRelationsInitedInFact && mAppInfoInited;
	}

	public final boolean getAppInfoInited() {
		return mAppInfoInited
				&& getInstance().getLoginStatus() == LoginStatus.Logined;
	}

	public final boolean getAppInfoInitedInFact() {
		return mAppInfoInitedInFact
				&& getInstance().getLoginStatus() == LoginStatus.Logined;
	}

	public final boolean getRelationsInited() {
		return mRelationsInitedInFact
				&& getInstance().getLoginStatus() == LoginStatus.Logined;
	}

	public final void setAppInfoInited(boolean appInfoInited) {
		mAppInfoInited = appInfoInited;
	}

	public final void setAppInfoInitedInFact(boolean appInfoInited) {
		mAppInfoInitedInFact = appInfoInited;
	}

	public final void setCustomerServiceInitedInFact(boolean inited) {
		mCustomerServiceInitedInFact = inited;
	}

	public final void setCustomUserInfoInitedInFact(boolean inited) {
		// Repeating the current value is a no-op, so CustomUserInfoInitialized is posted only on a
		// false-to-true change.
		if (mCustomUserInfoInitedInFact && inited) {
			return;
		}
		if (!mCustomUserInfoInitedInFact && !inited) {
			return;
		}
		mCustomUserInfoInitedInFact = inited;

		if (mCustomUserInfoInitedInFact) {
			DTNotificationCenter.getInstance().postNotification(
					"CustomUserInfoInitialized");
		}

	}

	public final void setCustomUserInfoInited(boolean inited) {
		mCustomUserInfoInited = inited;
	}

	public final void setRelationsInitedInFact(boolean inited) {
		mRelationsInitedInFact = inited;
	}

	public final void setGroupInfoInitedInFact(boolean inited) {
		mGroupInfoInitedInFact = inited;
	}

	public final boolean getGroupInfoInitedInFact() {
		return mGroupInfoInitedInFact && mLoginStatus == LoginStatus.Logined;
	}

	public final boolean getCustomerServiceInitedInFact() {
		return mCustomerServiceInitedInFact;
	}

	public final void setMainPhotoFileID(String mainPhotoFileID) {
		// Null is stored as an empty string, and an unchanged ID returns before the base-info JSON
		// is touched.
		if (mainPhotoFileID == null) {
			mainPhotoFileID = "";
		}

		if (mainPhotoFileID.equals(getMainPhotoFileID())) {
			return;
		}

		mMainPhotoFileID = mainPhotoFileID;

		try {
			// The ID is written under key "p", and mBaseInfo is rebuilt from the whole JSON object
			// so both stay in step.
			mBaseInfoJsonObject.put("p", mMainPhotoFileID);
		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.e("mBaseInfoJsonObject.put error! mMainPhotoFileID="
					+ mMainPhotoFileID + " mBaseInfoJsonObject="
					+ mBaseInfoJsonObject);
			return;
		}

		mBaseInfo = mBaseInfoJsonObject.toString();
	}

	public final void setUID(long uid) {
		mUID = uid;
	}

	// 重新初始化
	public final void reinit() {
		DTLog.d("reinit");

		// No custom user ID means nothing is reset.
		if (IMMyself.getCustomUserID().length() == 0) {
			return;
		}

		// Replaces each listed singleton with a fresh one that reads its own file. Callers must
		// fetch these through getInstance again afterwards.
		IMPrivateMyself.newInstance();
		IMPrivateAroundUsers.newInstance();
		IMPrivateFriendsMgr.newInstance();
		IMPrivateBlacklistMgr.newInstance();
		IMUserMsgsMgr.newInstance();
		IMPrivateRecentContacts.newInstance();
		IMPrivateRecentGroups.newInstance();
		IMTeamMsgsMgr.newInstance();
		IMUserMsgHistoriesMgr.newInstance();
		IMTeamMsgHistoriesMgr.newInstance();

		// mUID here is the field of the instance reinit was called on, not of the new singleton.
		ActionManager.getInstance().setUid(mUID);
	}

	/**
	 * Sends one heartbeat when logged in and (re)arms the single 80 s chain.
	 */
	final void heartbeat() {
		if (mLoginStatus == LoginStatus.Logined) {
			HeartbeatCommand command = new HeartbeatCommand();

			command.requestCallback = new RequestCallback() {
				public void onCommonFailed(RequestError error,
						long errorCode, JSONObject object) {
					// Counts consecutive failures: the 1st and 2nd call tryReconnect, the 3rd and
					// later do not, and any successful reply resets the count to 0.
					heartbeatRepeat++;
					if (heartbeatRepeat < 3) {
						// 心跳失败未满3次时尝试重连
						SdkSessionManager.tryReconnect();
					}
				}
			};

			command.responseListener = new ResponseListener() {
				public void onRecvEnd(JSONObject jsonObject) {
					heartbeatRepeat = 0;
				}
			};
			command.send();

			DTLog.d("===========heartbeat");
		}

		// Removing first keeps at most one pending runnable, so calls from checkAllInited restart
		// the delay instead of stacking extra chains.
		AppContext.removeCallbacks(mHeartbeatRunnable);
		AppContext.postDelayed(80, mHeartbeatRunnable);
	}

	public final void checkIfIPAddressChanged() {

	}

	private java.util.Observer mHeartbeatObserver;

	private Runnable mHeartbeatRunnable = new Runnable() {
		public void run() {

			heartbeat();
		}
	};

	int heartbeatRepeat = 0;

	public final void onMachineLoginInit() {
		DTLog.d("===========onMachineLoginInit");

		// Machine login treats profile and app info as ready, then starts only the syncs whose
		// InFact flags are still false.
		mCustomUserInfoInited = true;
		mAppInfoInited = true;
		checkInitAllInFact();
		checkAllInited();
	}

	public final void onCustomerServiceLoginInit() {
		mCustomerServiceInitedInFact = true;
	}

	private void checkInitAllInFact() {
		DTLog.d("===========checkInitAllInFact");

		if (mCustomUserInfoInitedInFact == false) {
			initCustomUserInfo();
		}

		boolean groupLegal = true;
		Long gid = null;
		// Stops at the first group failing IMDataJudge.isMyGroupLegal. For example, if IDs [5, 9]
		// have 9 illegal, the loop breaks at once and a team resync is forced below.
		for (int i = mGroupIDsList.size() - 1; i >= 0; i--) {
			gid = (Long) mGroupIDsList.get(i);
			if (IMDataJudge.isMyGroupLegal(gid) == false) {
				groupLegal = false;
				break;
			}
		}

		if (mGroupInfoInitedInFact == false || groupLegal == false) {
			// Cleared first because initGroup returns early while the flag is true.
			mGroupInfoInitedInFact = false;
			initGroup();
		}
		if (mRelationsInitedInFact == false) {
			initRelations();
		}

		if (mAppInfoInitedInFact == false) {
			initAppInfo();
		}

		if (mMainPhotoInitedInFact == false || mNicknameInitedInFact == false) {
			initMainPhoto();
		}
	}

	public final void onUserLoginInit() {
		// 登陆完成
		DTLog.d("===========onUserLoginInit");

		// Every flag is cleared and saved before the syncs start, so a restart during the syncs
		// does not load stale flags as done.
		mCustomUserInfoInited = false;
		mAppInfoInited = false;

		mCustomUserInfoInitedInFact = false;
		mGroupInfoInitedInFact = false;
		mRelationsInitedInFact = false;
		mAppInfoInitedInFact = false;
		mMainPhotoInitedInFact = false;
		mNicknameInitedInFact = false;

		saveFile();

		initCustomUserInfo();
		initGroup();
		initRelations();
		initAppInfo();
		initMainPhoto();
	}

	public final void onUserRegisterInit() {
		// 注册流程完成，客户将具备SDK完成之初始化
		mCustomUserInfoInited = true;
		mAppInfoInited = true;

		// Every condition in checkAllInited holds here (it reads mAppInfoInited, not the InFact
		// flag), so the call below latches mAllInited right away.
		mCustomUserInfoInitedInFact = true;
		mGroupInfoInitedInFact = true;
		mRelationsInitedInFact = true;
		mAppInfoInitedInFact = false;
		mMainPhotoInitedInFact = true;
		mNicknameInitedInFact = true;

		saveFile();

		checkAllInited();
	}

	private void initCustomUserInfo() {
		if (mCustomUserInfoInitedInFact) {
			DTLog.e("mCustomUserInfoInitedInFact=true");
			return;
		}

		QueryUserExInfoTask task = new QueryUserExInfoTask();

		task.failedListener = new FailedListener() {
			public void onActionFailed(String reason) {
				DTLog.w("======IMActionQueryUserExInfo faild用户信息:" + reason);
			}
		};
		task.doneEndListener = new DoneEndListener() {
			public void onActionDoneEnd() {
				
				// Goes through getInstance, so if reinit replaced the singleton meanwhile, the
				// flag is set on the new instance.
				IMPrivateMyself.getInstance().setCustomUserInfoInitedInFact(true);

				DTLog.d("======IMActionQueryUserExInfo success用户信息1");
			}
		};

		task.customUserID = getCustomUserID();
		
		task.start();
		
	}

	private void initMainPhoto() {

		if (mMainPhotoInitedInFact) {
			DTLog.w("mMainPhotoInitedInFact=true");
			return;
		}

		if (!isLogined()) {
			DTLog.e("!isLogined()");
			return;
		}

		// A known photo file ID or nickname marks both modules done without a request.
		if (getInstance().getMainPhotoFileID().length() > 0
				|| getInstance().getNickname().length() > 0) {
			// nickname 与mainphoto相关的东西一起进行同步
			mMainPhotoInitedInFact = true;
			DTNotificationCenter.getInstance().postNotification(
					"MainPhotoModuleInitialized");
			mNicknameInitedInFact = true;
			DTNotificationCenter.getInstance().postNotification(
					"NicknameModuleInitialized");

			return;
		}

		// Only the fileID/URL success callback sets the flags. Failure leaves them false, so
		// checkInitAllInFact retries later.
		MainPhotoHelper.requestMainPhotoWithTimeout(
				getInstance().getCustomUserID(), 20, new IMSDKMainPhoto.OnBitmapRequestProgressListener() {
					public void onSuccess(Bitmap bitmap, byte[] buffer) {
					}

					public void onSuccess(String fileID, String fileUrl) {
						mMainPhotoInitedInFact = true;
						DTNotificationCenter.getInstance().postNotification(
								"MainPhotoModuleInitialized");
						mNicknameInitedInFact = true;
						DTNotificationCenter.getInstance().postNotification(
								"NicknameModuleInitialized");
					}

					public void onFailure(String error) {
					}

					public void onProgress(double progress) {
					}
				});

	}

	private void initRelations() {
		if (mRelationsInitedInFact) {
			DTLog.e("mRelationsInitedInFact=true");
			return;
		}

		FriendSyncAction task = new FriendSyncAction();

		task.failedListener = new FailedListener() {
			public void onActionFailed(String reason) {
				DTLog.w("======IMActionRelationInit faild:" + reason);
			}
		};
		task.doneEndListener = new DoneEndListener() {

			public void onActionDoneEnd() {
				DTLog.d("======IMActionRelationInit success");
				// Saves and notifies only on the first completion, but checkAllInited runs every
				// time, which also restarts the heartbeat delay.
				if (!mRelationsInitedInFact) {
					mRelationsInitedInFact = true;
					saveFile();
					DTNotificationCenter.getInstance().postNotification(
							"RelationsInitialzed");
				}
				checkAllInited();
			}
		};

		task.start();
	}

	private void initGroup() {
		DTLog.d("===========initGroup");
		if (mGroupInfoInitedInFact) {
			DTLog.d("mGroupInfoInitedInFact=true");
			return;
		}

		TeamSyncTask task = new TeamSyncTask();

		// 50 is passed through as the task's timeout; what the task does on expiry is decided
		// there.
		task.timeoutSeconds = 50;
		task.failedListener = new FailedListener() {
			public void onActionFailed(String reason) {
				DTLog.w("======IMActionTeamInit failed:" + reason);
			}
		};
		task.doneEndListener = new DoneEndListener() {

			public void onActionDoneEnd() {
				DTLog.d("======IMActionTeamInit success");

				if (!mGroupInfoInitedInFact) {
					mGroupInfoInitedInFact = true;
					saveFile();

					DTNotificationCenter.getInstance().postNotification(
							"GroupInitialized");
					DTLog.d("IMActionTeamInit onActionDoneEnd getMyGroupsList.size()="
							+ IMMyselfGroup.getMyGroupsList().size()
							+ " mGroupIDsList=" + mGroupIDsList.size());
				}

				checkAllInited();
			}
		};

		task.start();
	}

	private void initAppInfo() {
		if (mAppInfoInitedInFact) {
			DTLog.e("mAppInfoInitedInFact=true");
			return;
		}
		// With no app key the sync is skipped and mAppInfoInitedInFact stays false.
		if (IMMyself.getAppKey().length() == 0) {
			DTLog.e("IMMyself.getAppKey().length() == 0");
			return;
		}

		CustomerServiceSyncAction task = new CustomerServiceSyncAction();

		task.failedEndListener = new FailedEndListener() {
			public void onActionFailedEnd(String message) {
				DTLog.e("用户客服信息 error:" + message);
			}
		};
		task.doneEndListener = new DoneEndListener() {
			public void onActionDoneEnd() {

				// Sets only the InFact flag; checkAllInited reads mAppInfoInited, which is set by
				// machine-login or register init.
				setAppInfoInitedInFact(true);

				DTLog.d("用户客服信息 SyncCustomerAccountCommand setAppInfoInited(true)");
			}
		};

		task.start();

	}

	public final void checkAllInited() {

		// Group and relations use their InFact flags, while user and app info use the plain flags
		// set by the login-init methods.
		if (mAllInited == false && mCustomUserInfoInited && mAppInfoInited
				&& mGroupInfoInitedInFact && mRelationsInitedInFact) {

			mAllInited = true;
			saveFile();
		}

		// Runs on every check, so each call sends a heartbeat when logged in and resets the repeat
		// delay.
		heartbeat();

	}

}
