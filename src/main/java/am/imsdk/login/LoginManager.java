/*
 * Runs one login attempt as a two-step action. checkParams validates the ID and password for the
 * login type, marks the local user as logging in and registers a LoginStateObserver for socket
 * updates. runStep opens the socket in step 1; once the observer sees it connected and advances
 * the action, step 2 sends the request that fits the type. The response and failure handlers are
 * each bound to the manager that built them and report back through loginResult with complete(),
 * or through failWith. onDone stores uid, session ID and token across CmdFactory, IMUsersMgr,
 * IMPrivateMyself and IMAppSettings, while onFailed resets state for the type; the static instance
 * marks which attempt callbacks still accept.
 */
package am.imsdk.login;

import am.core.network.socket.command.SocketStatusHolder.SocketStatus;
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

import android.util.SparseArray;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.LoginStatus;

import java.util.ArrayList;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginManager extends BaseAction
{
	/**
	 * The attempt that every handler and observer compares itself against. onDone and onFailed set
	 * it to null, and resetInstance or an AutoLogin failure replace it; volatile makes a write
	 * from one callback thread visible to reads on others.
	 */
	private static volatile LoginManager instance = null;
	
	/**
	 * Chooses which checks checkParams applies, which request step 2 sends and which LoginStatus
	 * onDone expects. While it is still None, checkParams fails at once.
	 */
	private LoginType loginType = LoginType.None;
	/**
	 * For OneKeyLogin this may be empty, in which case onDone fills it from the server's "cid".
	 */
	private String customUserId;
    private String password;
    private long uid;
    private String httpToken;
    /**
     * Kept so checkParams can unregister a previous observer before adding a new one, and so
     * onFailed or resetInstance can unregister it when instance is replaced.
     */
    private Observer socketObserver;
    
    private LoginManager()
    {
        // Two steps, matching runStep: step 1 connects and step 2 sends the login request.
        stepCount = 2;
    }

    private void setLoginType(LoginType loginType)
    {
        this.loginType = loginType;
        DTLog.d("IMActionLoginType:" + loginType.toString());
    }
	
	/**
	 * isLogin is true for PureLogin and false for PureRegister, so one request type serves both
	 * signing in and registering.
	 */
	private void sendCustomUserLogin(boolean isLogin)
	{
        PureLoginRequest pureLoginRequest = new PureLoginRequest();
		// A manager that is no longer the current instance, or that has already finished, sends
		// nothing. The same guard opens every send method.
		if(instance != this || isOver())
		{
			return;
		}
		
    	if(!IMParamJudge.isCustomUserIDLegal(customUserId))
    	{
    		DTLog.w("doneWithIMSDKError!");
    		failInternal();
    	}
    	    	
    	pureLoginRequest.isLogin = isLogin;
        pureLoginRequest.customUserID = customUserId;
        pureLoginRequest.password = password;
        // Every request sends a null app key; checkParams admits that only when
        // isAppKeyLegal(null) holds.
        pureLoginRequest.appKey = null;
        
        pureLoginRequest.requestCallback = new SessionCommonFailHandler(LoginManager.this);
        pureLoginRequest.responseListener = new ResultRecvEndHandler(LoginManager.this);
        
        pureLoginRequest.send();
	}
	
	/**
	 * A null or empty password is only logged, and the previous value stays in place.
	 */
	private void setPassword(String password)
    {
        if (password != null && password.length() != 0)
        {
            this.password = password;
        }
        else
        {
            DTLog.e("password is null");
        }
    }
	
	/**
	 * Returns null between attempts, because onDone and onFailed clear instance.
	 */
	public static LoginManager getInstance()
	{
		return instance;
	}
	
        	
    /**
     * Registers or signs in with a possibly empty ID. An empty password is replaced by a fixed
     * default before sending, and the server's reply reaches onDone through loginResult.
     */
    private void sendOneKeyLogin()
    {
        RegisterRequest registerRequest = new RegisterRequest();
    	if(instance != this || isOver())
        {
            return;
        }
    	
    	if(password == null || password.length() == 0)
    	{
            password = "www.messaging.example";
        }
    	    	
    	registerRequest.customUserID = customUserId;
    	registerRequest.password = password;
    	registerRequest.appKey = null;
    	
    	registerRequest.requestCallback = new OneKeyLoginFailureHandler(LoginManager.this);
    	registerRequest.responseListener = new OneKeyLoginResponseHandler(LoginManager.this);
    	
    	registerRequest.send();
    }
    
    /**
     * Sends a UID login with uid 0 and the stored password. Failures are mapped by
     * UidLoginFailureHandler.
     */
    private void sendUidLogin()
    {
        UidLoginRequest uidLoginRequest = new UidLoginRequest();
    	if(instance != this || isOver())
        {
            return;
        }
    	
    	uidLoginRequest.uid = 0;
    	uidLoginRequest.password = password;
    	uidLoginRequest.appKey = null;
    	
    	uidLoginRequest.requestCallback = new UidLoginFailureHandler(LoginManager.this);
    	uidLoginRequest.responseListener = new UidLoginResponseHandler(LoginManager.this);
    	
    	uidLoginRequest.send();
    }
    
    /**
     * Shared by Reconnect and AutoLogin, this sends a UID login tagged with the stored setup ID,
     * so it cannot run without one. A setup ID of 0 ends the attempt with an internal error before
     * any request is built.
     */
    private void sendAutoLogin()
    {
    	if(IMAppSettings.getInstance().mSetupID == 0)
    	{
            DTLog.w("doneWithIMSDKError!");
            failInternal();
            return;
    	}

        UidLoginRequest uidLoginRequest = new UidLoginRequest();
    	if(instance != this || isOver())
        {
            return;
        }	
    	
        uidLoginRequest.uid = 0;
        uidLoginRequest.password = password;
        uidLoginRequest.appKey = null;
        uidLoginRequest.useSetupID = true;
        uidLoginRequest.setupID = IMAppSettings.getInstance().mSetupID;
        
        // SetupLoginFailureHandler also maps a login conflict, which onFailed needs for Reconnect
        // and AutoLogin.
        uidLoginRequest.requestCallback = new SetupLoginFailureHandler(LoginManager.this);
        uidLoginRequest.responseListener = new SessionRecvEndHandler(LoginManager.this);
                
        uidLoginRequest.send();
    }
		
	@Override
	public final void onPrepare()
	{
		
	}

    private LoginType getLoginType()
    {
        return loginType;
    }

	/**
	 * Checks run in a fixed order, and the first one that fails ends the action and returns.
	 * Because of that, the login status and observer below change only when every check has
	 * passed.
	 */
	@Override
	public final void checkParams()
	{
        if (loginType == null)
        {
            DTLog.w("doneWithIMSDKError!");
            failInternal();
            return;
        }

        if (loginType == LoginType.None)
        {
            DTLog.w("doneWithIMSDKError!");
            failInternal();
            return;
        }

        // OneKeyLogin may go without a password; its checks below let an empty one pass.
        if (loginType != LoginType.OneKeyLogin && (password == null || password.length() == 0))
        {
            DTLog.w("doneWithIMSDKError!");
            failInternal();
            return;
        }
        
        // An ID that IMCustomerServiceMgr resolves to a non-zero uid belongs to a service account
        // and is refused with its own message.
        if(IMCustomerServiceMgr.getInstance().getUID(customUserId) != 0)
        {
        	failWith("Client can't login customer service account");
            return;
        }
        
    	if(loginType == LoginType.OneKeyLogin)
    	{
    		// instanceof is false for null, so a null ID fails here while an empty string goes on.
    		if(!(customUserId instanceof String))
            {
                DTLog.w("doneWithIMSDKError!");
                failInternal();
                return;
            }
    		
    		// For OneKeyLogin only a non-empty illegal ID fails. For example, "" passes even
    		// though isCustomUserIDLegal rejects it, because its length is 0.
    		if(!IMParamJudge.isCustomUserIDLegal(customUserId) && customUserId != null && customUserId.length() != 0)
    		{
    			DTLog.w("doneWithIMSDKError!");
	            failInternal();
	            return;
    		}
    	}
    	else
    	{
    		if(!IMParamJudge.isCustomUserIDLegal(customUserId))
	        {
	            DTLog.w("doneWithIMSDKError!");
	            failInternal();
	            return;
	        }
    	}

        if(loginType == LoginType.OneKeyLogin)
        {
            if(!(password instanceof String))
            {
                DTLog.w("doneWithIMSDKError!");
                failInternal();
                return;
            }

            // The password follows the same rule: empty passes, and a non-empty illegal one fails.
            if(!IMParamJudge.isPasswordLegal(password) && password != null && password.length() != 0)
            {
                DTLog.w("doneWithIMSDKError!");
                failInternal();
                return;
            }

            if(customUserId == null || customUserId.length() == 0)
            {
                uid = 0;
            }
        }
        else
        {
            if(!IMParamJudge.isPasswordLegal(password))
            {
                DTLog.w("doneWithIMSDKError!");
                failInternal();
                return;
            }
        }

        if(!IMParamJudge.isAppKeyLegal(null))
        {
            DTLog.w("doneWithIMSDKError!");
            failInternal();
            return;
        }

        // Fresh logins set Logining and clear the "inited in fact" flags, so the user data is
        // reloaded. Reconnect and AutoLogin instead mark custom user info and app info as already
        // inited. onDone later insists the status is still the one set here.
        if (loginType == LoginType.PureLogin || loginType == LoginType.PureRegister || loginType == LoginType.OneKeyLogin)
        {
            IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.Logining);

            IMPrivateMyself.getInstance().setCustomUserInfoInitedInFact(false);
            IMPrivateMyself.getInstance().setGroupInfoInitedInFact(false);
            IMPrivateMyself.getInstance().setRelationsInitedInFact(false);
            IMPrivateMyself.getInstance().setAppInfoInitedInFact(false);
            IMPrivateMyself.getInstance().saveFile();
        }
        else if (loginType == LoginType.Reconnect)
        {
            IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.Reconnecting);
            
            IMPrivateMyself.getInstance().setCustomUserInfoInited(true);
            IMPrivateMyself.getInstance().setAppInfoInited(true);
            IMPrivateMyself.getInstance().saveFile();
        }
        else if (loginType == LoginType.AutoLogin)
        {
            IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.AutoLogining);
        
            IMPrivateMyself.getInstance().setCustomUserInfoInited(true);
            IMPrivateMyself.getInstance().setAppInfoInited(true);
            IMPrivateMyself.getInstance().saveFile();
        }
        else
        {
        	DTLog.e("onActionBegan mType error! mType = " + loginType);
        }

        // Unregisters any earlier observer first, so one manager never has two listeners on
        // SOCKET_UPDATED.
        if(socketObserver != null)
        {
        	DTNotificationCenter.getInstance().removeObserver(socketObserver);
        }
        socketObserver = new LoginStateObserver(this);
        DTNotificationCenter.getInstance().addObserver("SOCKET_UPDATED" , socketObserver);
	}

	/**
	 * Step 1 only starts the connection. Step 2 runs after the observer advances the action, and
	 * it rechecks the socket because the connection may have dropped in between.
	 */
	@Override
	public final void runStep(int step)
	{
        switch(step)
        {
            case 1:
                CmdFactory.getInstance().connect();

                break;
            case 2:
                if(CmdFactory.getInstance().getSocketStatus() != SocketStatus.Connected)
                {
                    DTLog.w("doneWithNetworkError");
                    failNetwork();
                    return;
                }

                switch(loginType)
                {
                    case PureLogin:
                        sendCustomUserLogin(true);
                        break;
                    case PureRegister:
                        if (0 != 0)
                        {
                            failWith("CustomUserID Already Exist");
                            return;
                        }
                        sendCustomUserLogin(false);
                        break;
                    case OneKeyLogin:
                        if (0 == 0)
                        {
                            // A null ID or password becomes an empty string, which sendOneKeyLogin
                            // and onDone treat as "let the server assign".
                            if (customUserId == null)
                            {
                                customUserId = "";
                            }

                            if (password == null)
                            {
                                password = "";
                            }

                            sendOneKeyLogin();
                        }
                        else
                        {
                            sendUidLogin();
                        }
                        break;
                    // Both resuming types share the setup-ID login in sendAutoLogin.
                    case Reconnect:
                    case AutoLogin:
                        if(0 != 0)
                        {
                            DTLog.w("doneWithIMSDKError!");
                            failInternal();
                            return;
                        }
                        sendAutoLogin();
                        break;

                    default:
                        DTLog.e("mType error! mType=" + loginType);
                        break;
                }
                break;
            default:
                DTLog.e("stepNumber error! stepNumber=" + step);
        }
	}
	
	/**
	 * Written by the response handlers just before complete(). If it is still null in onDone, the
	 * attempt fails with "IMSDK Error".
	 */
	JSONObject loginResult = null;

	/**
	 * Validates the reply, stores uid, session and ID, updates the login status, runs the init
	 * hook for the type, sends the follow-up machine or setup login, saves the last-login data and
	 * posts IMActionLogin_done.
	 */
	@Override
	public final void onDone()
	{
        // If an ID is set and it differs from IMMyself's current ID, the result is dropped without
        // any change.
        if (customUserId != null && !customUserId.equals(IMMyself.getCustomUserID()))
        {
            return;
        }

        // instance is cleared once the result has been checked: a failure below goes to onFailed,
        // which acts only for the current instance (failWith does nothing once complete() ran).
        if (instance != this)
        {
            return;
        }

        // Fresh logins start with an empty team ID list; Reconnect and AutoLogin keep the existing
        // one.
        if(loginType != LoginType.Reconnect && loginType != LoginType.AutoLogin)
        {
            IMPrivateMyself.getInstance().setTeamIDs(new ArrayList<>());
            IMPrivateMyself.getInstance().saveFile();
        }
        
		// The status must still be the one checkParams set for this type. If it has changed in the
		// meantime, the result is dropped with only a log entry.
		switch(loginType)
        {
            case PureLogin:
            case PureRegister:
            case OneKeyLogin:
                if (IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Logining)
                {
                    DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Logining");
                    return;
                }
                break;
            case Reconnect:
                if (IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Reconnecting)
                {
                    DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Reconnecting");
                    return;
                }
                break;
            case AutoLogin:
                if (IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.AutoLogining)
                {
                    DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.AutoLogining");
                    return;
                }
                break;
            default:
                DTLog.e("mType error! mType = " + loginType);
                return;
        }

        if(loginResult == null)
        {
            DTLog.w("doneWithIMSDKError!");
            onFailed("IMSDK Error");
            return;
        }

    	boolean customUserIDAssigned = false;
    	String tempCustomUserID;
    	try
		{
			// getLong and getString throw JSONException when a key is missing, which the catch
			// below turns into "IMSDK Server error". A uid or session ID of 0 is treated the same
			// way.
			long tempUID = loginResult.getLong("uid");
			long sessionID = loginResult.getLong("sid");
			String tempHttpToken = loginResult.getString("httptoken");
			if(tempUID == 0)
			{
                onFailed("IMSDK Server Error");
				return;
			}
			
			if(sessionID == 0)
			{
                onFailed("IMSDK Server Error");
				return;
			}
			
			// The uid and session ID reach CmdFactory before anything about the user is saved.
			CmdFactory.getInstance().setUID(tempUID);
			CmdFactory.getInstance().setSessionID(sessionID);
			
			// When no ID was sent (a OneKeyLogin with an empty ID), the server assigns one in
			// "cid"; customUserIDAssigned records that so the one-key credentials are saved below.
			if (customUserId == null || customUserId.length() == 0)
			{
				// The assigned ID must still pass isCustomUserIDLegal. customUserIDAssigned then
				// lets the one-key credentials be stored further down.
				tempCustomUserID = loginResult.getString("cid");
				customUserId = tempCustomUserID;
	        	if(!IMParamJudge.isCustomUserIDLegal(tempCustomUserID))
		    	{
		    		DTLog.w("doneWithIMSDKError!");
		    		onFailed("IMSDK Error");
		    		return;
		    	}

                MyselfFacade.setCustomUserIDOnly(tempCustomUserID);
                customUserIDAssigned = true;
			}
			else
			{
				tempCustomUserID = customUserId;
			}
			instance = null;

            IMUsersMgr.getInstance().setCustomUserIDForUID(tempCustomUserID, tempUID);
            IMUsersMgr.getInstance().saveFile();

            if (IMPrivateMyself.getInstance().getPassword().length() == 0)
            {
                IMPrivateMyself.getInstance().setPassword(password);
            }

            if (0 == 0)
            {
            	if(tempUID == 0)
        		{
            		DTLog.e("uid == 0");
        			return;
        		}

                IMUsersMgr.getInstance().setCustomUserIDForUID(tempCustomUserID, tempUID);
                IMUsersMgr.getInstance().saveFile();

                // reinit runs only for the three fresh types. The password is written after it,
                // and the result is saved.
                if (loginType != LoginType.AutoLogin && loginType != LoginType.Reconnect)
                {
                    IMPrivateMyself.getInstance().reinit();
                }
                IMPrivateMyself.getInstance().setPassword(password);
                IMPrivateMyself.getInstance().saveFile();

                if(IMPrivateMyself.getInstance().getUID() == 0)
        		{
            		DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
        			return;
        		}
        	}

        	// The init hook depends on the type: PureLogin and OneKeyLogin run user-login init,
        	// PureRegister runs register init, and Reconnect and AutoLogin run machine-login init.
        	IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.Logined);
        	
        	if(loginType == LoginType.PureLogin || loginType == LoginType.OneKeyLogin)
        	{
                IMPrivateMyself.getInstance().onUserLoginInit();
        	}
        	else if(loginType == LoginType.PureRegister)
        	{
                IMPrivateMyself.getInstance().onUserRegisterInit();
        	}
        	else
        	{
                IMPrivateMyself.getInstance().onMachineLoginInit();
        	}
        	
        	// Without a stored setup ID a MachineLoginRequest follows; otherwise a
        	// SetupLoginRequest carries the stored ID.
        	if(IMAppSettings.getInstance().mSetupID == 0)
        	{
        		new MachineLoginRequest().send();
			}
        	else
        	{
                SetupLoginRequest setupLoginRequest = new SetupLoginRequest();
                setupLoginRequest.setupID = IMAppSettings.getInstance().mSetupID;
                setupLoginRequest.send();
        	}
        	
            // If IMPrivateMyself holds a different ID from the one just logged in, the method
            // stops before the last-login data is overwritten.
            if (!tempCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID()))
            {
                DTLog.e("!mCustomUserID.equals(IMPrivateMyself.getInstance().getCustomUserID())");
                return;
            }
        	
        	IMAppSettings.getInstance().mLastLoginCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
        	IMAppSettings.getInstance().mLastLoginPassword = IMPrivateMyself.getInstance().getPassword();
            IMAppSettings.getInstance().mLastLoginUid = tempUID;
            IMAppSettings.getInstance().mLastLoginHttptoken = tempHttpToken;

            // If the stored one-key ID equals this ID, a different password is only logged. If
            // instead the server has just assigned the ID, that ID and password become the one-key
            // credentials, replacing any earlier ones after logging them.
            if(loginType == LoginType.OneKeyLogin)
            {
                if(IMAppSettings.getInstance().mOneKeyLoginCustomUserID != null && IMAppSettings.getInstance().mOneKeyLoginCustomUserID.length() != 0 &&
                        IMAppSettings.getInstance().mOneKeyLoginCustomUserID.equals(tempCustomUserID))
                {
                    if(IMAppSettings.getInstance().mOneKeyLoginPassword != null && IMAppSettings.getInstance().mOneKeyLoginPassword.length() != 0
                            && !IMAppSettings.getInstance().mOneKeyLoginPassword.equals(password))
                    {
                        DTLog.e("!IMAppSettings.getInstance().mOneKeyLoginPassword.equals(mPassword)");
                    }
                }
                else if(customUserIDAssigned == true)
                {
                    if(IMAppSettings.getInstance().mOneKeyLoginCustomUserID != null && IMAppSettings.getInstance().mOneKeyLoginCustomUserID.length() > 0)
                    {
                        DTLog.e("IMAppSettings.getInstance().mOneKeyLoginCustomUserID.length() > 0 , mOneKeyLoginCustomUserID= " +
                                IMAppSettings.getInstance().mOneKeyLoginCustomUserID);
                    }

                    IMAppSettings.getInstance().mOneKeyLoginCustomUserID = IMPrivateMyself.getInstance().getCustomUserID();
                    IMAppSettings.getInstance().mOneKeyLoginPassword = IMPrivateMyself.getInstance().getPassword();
                }
            }
            
        	IMAppSettings.getInstance().saveFile();
        	
        	// Posted only after IMAppSettings has been saved.
        	DTNotificationCenter.getInstance().postNotification("IMActionLogin_done");
        	
        	if(IMAppSettings.getInstance().mLastLoginCustomUserID == null || IMAppSettings.getInstance().mLastLoginCustomUserID.length() == 0)
            {
                DTLog.e("IMAppSettings.getInstance().mLastLoginCustomUserID.length() == 0 , mLastLoginCustomUserID=" + IMAppSettings.getInstance().mLastLoginCustomUserID);
            }
		} catch (JSONException e) {
            e.printStackTrace();
            DTLog.e("mCmdJsonObjectResult.get error! mCmdJsonObjectResult=" + loginResult + "\n" + e.getMessage());
            onFailed("IMSDK Server error");
            return;
		}
	}
	
	/**
	 * The instance check and the reset to null let only the first failure of the current attempt
	 * act. The message strings come from the failure handlers, and "Wrong Password" and "Login
	 * Conflict" decide the Reconnect and AutoLogin branches.
	 */
	@Override
	public final void onFailed(String message)
	{
        if(instance != this)
        {
            return;
        }

        instance = null;

		switch(loginType)
        {
        	// A failed fresh login sets the status to None, disconnects, clears the last-login ID
        	// and posts IMActionUserLogin_failed with the message.
        	case PureLogin:
        	case PureRegister:
        	case OneKeyLogin:
                IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.None);
                CmdFactory.getInstance().disconnect();

                IMAppSettings.getInstance().mLastLoginCustomUserID = "";
                IMAppSettings.getInstance().saveFile();

                DTNotificationCenter.getInstance().postNotification("IMActionUserLogin_failed" , message);
                break;
            case Reconnect:
                if (message.equals("Wrong Password") || message.equals("Login Conflict"))
                {
                	IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.None);
                	CmdFactory.getInstance().disconnect();

                    IMAppSettings.getInstance().mLastLoginCustomUserID = "";
                    IMAppSettings.getInstance().saveFile();

                    DTNotificationCenter.getInstance().postNotification("LoginConflict" , message);
                    break;
                }

                // Any other Reconnect failure keeps the session and reconnects, leaving the status
                // at Reconnecting.
                CmdFactory.getInstance().connect();
                break;
            case AutoLogin:
                DTLog.d("AutoLogin done");
                
                if (message.equals("Wrong Password") || message.equals("Login Conflict"))
                {
                    IMPrivateMyself.getInstance().setLoginStatus(LoginStatus.None);
                    CmdFactory.getInstance().disconnect();

                    IMAppSettings.getInstance().mLastLoginCustomUserID = "";
                    IMAppSettings.getInstance().saveFile();
                    
                    // The Boolean payload is true only for "Login Conflict".
                    DTNotificationCenter.getInstance().postNotification("IMActionLogin_failed" , message.equals("Login Conflict"));
                    DTNotificationCenter.getInstance().postNotification("LoginConflict" , message);
                }
                else
                {
                    CmdFactory.getInstance().connect();
                    
                    DTNotificationCenter.getInstance().postNotification("IMActionLogin_failed" , false);
                }

                // Uses the same lock as resetInstance: this manager's observer is removed and a
                // fresh LoginManager becomes instance.
                synchronized (LoginManager.class)
                {
                	if(socketObserver != null)
                    {
                    	DTNotificationCenter.getInstance().removeObserver(socketObserver);
                    }

                    instance = new LoginManager();
                    break;
                }
        	default:
        		break;
        }
	}

	/**
	 * Unregisters the current manager's observer, if there is one, and installs a new manager,
	 * holding the class lock.
	 */
	private static void resetInstance()
    {
        synchronized (LoginManager.class)
        {
        	if(instance != null && instance.socketObserver != null)
            {
            	DTNotificationCenter.getInstance().removeObserver(instance.socketObserver);
            }
            instance = new LoginManager();
        }
    }

    /**
     * Codes 0 to 3 start a fresh session from user input; 10 and 11 resume one through the setup
     * ID.
     */
    public enum LoginType
    {
        None(0),
        PureLogin(1),
        PureRegister(2),
        OneKeyLogin(3),

        Reconnect(10),
        AutoLogin(11);

        private final int code;

        private LoginType(int code)
        {
            this.code = code;
        }

        private int getCode()
        {
            return code;
        }

        // Lookup of login types by their numeric code
        private final static SparseArray typeByCode = new SparseArray();
        static
        {
        	LoginType[] types = LoginType.values();
        	for(LoginType type : types)
            {
                typeByCode.put(type.code, type);
            }
        }

        /**
         * Unknown codes return null after an error log. The cast is needed because the SparseArray
         * is raw.
         */
        private static LoginType fromCode(int code)
        {
        	LoginType loginType = (LoginType)typeByCode.get(code);
            if (loginType == null)
            {
                DTLog.e("type == null");
                loginType = null;
            }
            return loginType;
        }
    }
}
