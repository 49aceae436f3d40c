/*
 * Runs a two-step login action. checkParams validates the password, customUserID and appKey. Step
 * 1 marks the user as logging in and drops any existing connection. Step 2 sends a pure-login,
 * pure-register, register or uid-login request, chosen by loginType. Each request carries a pair
 * of handlers that route replies to onResult and failures to failWith or back to step 1. onResult
 * checks the reply and calls complete. onDone then stores uid, session ID and token in CmdFactory,
 * IMUsersMgr, IMPrivateMyself and IMAppSettings, runs the matching login initialisation and posts
 * IMActionLogin_done. onFailed resets the status and posts IMActionLogin_failed.
 */
package am.imsdk.login;

import am.imsdk.action.BaseAction;
import am.imsdk.command.CmdFactory;
import am.imsdk.command.login.MachineLoginRequest;
import am.imsdk.command.login.PureLoginRequest;
import am.imsdk.command.login.RegisterRequest;
import am.imsdk.command.login.SetupLoginRequest;
import am.imsdk.command.login.UidLoginRequest;
import am.imsdk.facade.MyselfFacade;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import imsdk.data.IMMyself;
import imsdk.data.IMSDK;
import am.imsdk.community.parse.EmoticonGifLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginAction extends BaseAction {
	/**
	 * Chooses the request sent in step 2; it must be set before step 2 runs, since switching on a
	 * null enum throws NullPointerException.
	 */
	public LoginType loginType;

	public String password;

	public String customUserID;

	public String appKey;

	/**
	 * Zero marks a common user; with zero, checkParams rejects a customUserID that
	 * IMCustomerServiceMgr already maps to a nonzero UID. The value is also sent in login and
	 * uid-login requests and stored in IMPrivateMyself on success.
	 */
	public int userType = 0;

	/**
	 * UID read from IMPrivateMyself in step 2 of a one-key login; zero selects registration, and
	 * any other value selects a uid login with this value.
	 */
	private long oneKeyUID;

	public enum LoginType {
		PureLogin(1), PureRegister(2), OneKeyLogin(3);

		private final int value;

		private LoginType(int value) {
			this.value = value;
		}

		private int getValue() {
			return value;
		}

	}

	// 输出结果
	JSONObject resultJson = null;

	public LoginAction() {
		super();

		// Matches the two cases of runStep: disconnect, then send the request.
		stepCount = 2;
	}

	@Override
	public final void checkParams() {
		// A null or empty password fails early for every login type.
		if (null == password || password.length() == 0) {
			DTLog.w("Password is null");
			failWith("Password is null");
			return;
		}

		// 如果设置了userType为机器人的话,IMCustomerServiceMgr允许有该customUserID
		if (userType == 0 && IMCustomerServiceMgr.getInstance().getUID(customUserID) != 0) {
			failWith("CustomUserID isn't Common-User Account");
			return;
		}

		// One-key login may run without a customUserID, so only the other types must pass the
		// legality check.
		if (loginType != LoginType.OneKeyLogin
				&& !IMParamJudge.isCustomUserIDLegal(customUserID)) {
			DTLog.w("doneWithIMSDKError!" + IMParamJudge.getLastError());
			failWith(IMParamJudge.getLastError());
			return;
		}

		// The appKey is checked for every login type.
		if (!IMParamJudge.isAppKeyLegal(appKey)) {
			DTLog.w("doneWithIMSDKError!" + IMParamJudge.getLastError());
			failWith(IMParamJudge.getLastError());
			return;
		}

	}

	/**
	 * isLogin is true for PureLogin and false for PureRegister; both share PureLoginRequest and
	 * its handlers, which pass a reply to onResult.
	 */
	private void startLogin(boolean isLogin) {
		PureLoginRequest loginCmd = new PureLoginRequest();
		loginCmd.isLogin = isLogin;
		loginCmd.customUserID = customUserID;
		loginCmd.password = password;
		loginCmd.appKey = appKey;
		loginCmd.userType = userType;
		loginCmd.requestCallback = new PureLoginCommonFailHandler(this);
		loginCmd.responseListener = new PureLoginRecvEndHandler(this);
		loginCmd.send();
	}

	/**
	 * Used only by one-key login when no UID is stored; customUserID may be the empty string set
	 * in step 2.
	 */
	private void startRegister() {
		RegisterRequest registerCmd = new RegisterRequest();
		registerCmd.customUserID = customUserID;
		registerCmd.password = password;
		registerCmd.appKey = appKey;
		registerCmd.requestCallback = new RegisterCommonFailHandler(this);
		registerCmd.responseListener = new RegisterRecvEndHandler(this);
		registerCmd.send();
	}

	/**
	 * Logs in by the stored UID instead of customUserID, so oneKeyUID must already have been read
	 * in step 2.
	 */
	private void startUidLogin() {
		UidLoginRequest uidLoginCmd = new UidLoginRequest();
		uidLoginCmd.uid = oneKeyUID;
		uidLoginCmd.password = password;
		uidLoginCmd.appKey = appKey;
		uidLoginCmd.userType = userType;
		uidLoginCmd.requestCallback = new UidLoginCommonFailHandler(this);
		uidLoginCmd.responseListener = new UidLoginRecvEndHandler(this);
		uidLoginCmd.send();
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		// 开始前先把原来的连接断掉
		case 1: {
			// AutoLogining is kept as it is and any other status becomes Logining; onFailed later
			// resets either of these to None.
			if (IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.AutoLogining) {
				IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.Logining);
			}
			// Disconnects any earlier connection before the request in step 2 is sent; the fail
			// handlers do the same before going back to step 1.
			CmdFactory.getInstance().disconnect();
			nextStep();
		}
			break;
		case 2: {
			switch (loginType) {
			case PureLogin: {
				startLogin(true);
			}
				break;
			case PureRegister: {
				// Registration also goes through PureLoginRequest, only with isLogin false.
				startLogin(false);
			}
				break;
			case OneKeyLogin: {
				oneKeyUID = IMPrivateMyself.getInstance().getUID();
				// Example: with no stored UID (0), it registers, and a null customUserID is first
				// set to ""; with a stored UID such as 12345, it logs in by that UID.
				if (oneKeyUID == 0) {
					if (customUserID == null) {
						customUserID = "";
					}
					startRegister();
				} else {
					startUidLogin();
				}
			}
				break;
			default:
				DTLog.w("IMActionLoginType is error , type=" + loginType);
				failWith("IMActionLoginType is error");
				return;
			}
		}
			break;
		}
	}

	/**
	 * 服务器的回复先检查再完成：complete() 之后 onDone 里已不能再失败
	 */
	final void onResult(JSONObject json) {
		// Stored before the checks so onDone can read it again. A missing uid, sid or httptoken
		// throws JSONException and fails the action as a server error, while a zero uid or sid
		// goes to failServer.
		resultJson = json;
		try {
			if (json.getLong("uid") == 0 || json.getLong("sid") == 0) {
				failServer();
				return;
			}
			// Read only to make sure the key is present; onDone fetches the value again.
			json.getString("httptoken");
		} catch (JSONException e) {
			DTLog.w("mCmdJsonObjectResult.get error! " + e.getMessage());
			failWith("IMSDK Server error");
			return;
		}
		complete();
	}

	@Override
	public final void onFailed(String error) {
		IMMyself.LoginStatus status = IMPrivateMyself.getInstance().getLoginStatus();
		// Only an in-progress status is reset; any other status is left unchanged.
		if (status == IMMyself.LoginStatus.Logining || status == IMMyself.LoginStatus.AutoLogining) {
			IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.None);
		}
		// The error text is kept as IMParamJudge's last error before listeners get the failure
		// notification.
		IMParamJudge.setLastError(error);
		DTNotificationCenter.getInstance().postNotification("IMActionLogin_failed", Boolean.FALSE);
	}

	@Override
	public final void onDone() {
		super.onDone();

		long uid = 0;
		String token = "";
		long sid = 0;
		boolean hasCustomUserId = false;
		// 解析result
		try {

			// These keys were already checked in onResult; the same checks are repeated here
			// before anything is stored.
			uid = resultJson.getLong("uid");
			sid = resultJson.getLong("sid");
			token = resultJson.getString("httptoken");

			if ((0 == uid) || (0 == sid)) {
				failServer();
				return;
			}

			// The UID and session ID go to CmdFactory before any of the requests below are sent.
			CmdFactory.getInstance().setUID(uid);
			CmdFactory.getInstance().setSessionID(sid);

			// A cid in the reply replaces customUserID. hasCustomUserId then also makes onDone
			// save the one-key credentials in IMAppSettings.
			if (resultJson.has("cid")) {
				customUserID = resultJson.getString("cid");
				MyselfFacade.setCustomUserIDOnly(customUserID);
				hasCustomUserId = true;
			}

			// 保存IMUsersMgr
			{
				// Maps the customUserID, which may be the cid from above, to the UID and writes
				// the mapping to file.
				IMUsersMgr.getInstance().setCustomUserIDForUID(customUserID, uid);
				IMUsersMgr.getInstance().saveFile();
			}

			// 如果uid的后四位是0x6,那么该用户是客服用户
			if ((uid & 0xf) == 0x6) {
				// Example: uid 0x2A6 has low nibble 6 and is recorded here; uid 0x2A8 has low
				// nibble 8 and is not.
				IMCustomerServiceMgr.getInstance().set(customUserID, uid);
				IMCustomerServiceMgr.getInstance().saveFile();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			DTLog.w("mCmdJsonObjectResult.get error! " + e.getMessage());
			failWith("IMSDK Server error");
			return;
		}

		// Order matters: reinit, then read the file, then empty the team IDs and set this login's
		// status, password, UID and user type. The setters come last, so these fields hold the new
		// login's values when saved.
		IMPrivateMyself.getInstance().reinit();

		// 读取本地文件
		IMPrivateMyself.getInstance().readFromFile();
		IMPrivateMyself.getInstance().setTeamIDs(new ArrayList<Long>());

		// 设置登录状态和password
		IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.Logined);
		IMPrivateMyself.getInstance().setPassword(password);
		IMPrivateMyself.getInstance().setUID(uid);
		IMPrivateMyself.getInstance().setUserType(userType);

		IMPrivateMyself.getInstance().saveFile();

		// Read back from IMPrivateMyself after saving, so these hold the stored customUserID and
		// password; the token comes straight from the reply.
		IMAppSettings.getInstance().mLastLoginCustomUserID = IMPrivateMyself.getInstance()
				.getCustomUserID();
		IMAppSettings.getInstance().mLastLoginPassword = IMPrivateMyself.getInstance()
				.getPassword();
		IMAppSettings.getInstance().mLastLoginUid = uid;
		IMAppSettings.getInstance().mLastLoginHttptoken = token;
		if (hasCustomUserId) {
			IMAppSettings.getInstance().mOneKeyLoginCustomUserID = IMPrivateMyself
					.getInstance().getCustomUserID();
			IMAppSettings.getInstance().mOneKeyLoginPassword = IMPrivateMyself
					.getInstance().getPassword();
		}
		IMAppSettings.getInstance().saveFile();

		// 执行用户登录初始化
		if (loginType == LoginType.PureLogin || loginType == LoginType.OneKeyLogin) {
			// Low nibble 6 runs customer-service init, 8 runs nothing, and any other value runs
			// user init; a registration always runs user init.
			if ((uid & 0xf) == 0x6) {
				IMPrivateMyself.getInstance().onCustomerServiceLoginInit();
			} else if ((uid & 0xf) == 0x8) {
				// 机器人登录，什么都不执行
			} else {
				IMPrivateMyself.getInstance().onUserLoginInit();
			}
		} else if (loginType == LoginType.PureRegister) {
			IMPrivateMyself.getInstance().onUserLoginInit();
		} else {
			IMPrivateMyself.getInstance().onMachineLoginInit();
		}

		// 根据mSetupID选择初始化请求
		if (IMAppSettings.getInstance().mSetupID == 0) {
			// A zero mSetupID sends MachineLoginRequest; otherwise the stored setup ID goes out in
			// a SetupLoginRequest.
			new MachineLoginRequest().send();
		} else {
			SetupLoginRequest setupLogin = new SetupLoginRequest();
			setupLogin.setupID = IMAppSettings.getInstance().mSetupID;
			setupLogin.send();
		}
		// 在登陆时候初始化一次emoticon资源
		if (null != IMSDK.getApplicationContext() && !EmoticonGifLoader.isInitialized()) {
			EmoticonGifLoader.downloadGifs(IMSDK.getApplicationContext());
		}
		// Posted last, after state is saved and the follow-up requests are sent.
		DTNotificationCenter.getInstance().postNotification("IMActionLogin_done");
	}

}
