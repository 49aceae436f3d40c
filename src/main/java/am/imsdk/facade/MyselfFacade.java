/*
 * Static facade for the signed-in user of an IM client: it starts the SDK, logs in or registers,
 * switches identity and password, and sends text, custom, bitmap and audio messages. `initialize`
 * must succeed first, because the ID setters and `login` check for a legal app key. Each send path
 * validates its input, applies a one-second rate limit and stamps a client-time second. It then
 * writes an unsent record into the peer's chat history, posts that history's notification key and
 * starts an asynchronous sender or login action. Results go back through the caller's listener and
 * the shared `imMyselfListener`. All state is static and shared by every method: the send and
 * receive stamps, the current custom user ID and the listener fields.
 */
package am.imsdk.facade;

import am.foundation.lib.runtime.app.AppContext;
import am.foundation.lib.boot.Bootstrap;
import am.persist.DataCleaner;
import am.core.network.socket.command.SocketStatusHolder.SocketStatus;
import am.imsdk.action.ChangePasswordTask;
import am.imsdk.login.LoginAction;
import am.imsdk.task.msg.UserMsgSender;
import am.imsdk.command.CmdFactory;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMAudioSender;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import android.content.Context;
import android.graphics.Bitmap;

import imsdk.data.IMMyself;
import imsdk.data.IMMyself.IMMyselfListener;
import imsdk.data.IMMyself.LoginStatus;
import imsdk.data.IMMyself.OnActionListener;
import imsdk.data.IMMyself.OnAutoLoginListener;
import imsdk.data.IMMyself.OnConnectionChangedListener;
import imsdk.data.IMMyself.OnLoginStatusChangedListener;
import imsdk.data.IMMyself.OnReceiveBitmapListener;
import imsdk.data.IMMyself.OnReceiveTextListener;

import java.util.Observer;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so a process has exactly one user session and one set of listeners.
 */
public final class MyselfFacade {
	/** 静态变量：掌管全局的最后一次发送消息的时间 */
	private static long lastSendTime = 0;
	/** 最后一条本地接收消息的时间；它不算进发送频率限制 */
	private static long lastRecvTime = 0;

	/**
	 * Current custom user ID. `setCustomUserID`, `setCustomUserIDOnly`, `initialize` and
	 * `autoLogin` assign it. The last two copy it from settings, so it can become null;
	 * `getCustomUserID` maps null to "".
	 */
	private static String customUserID = "";

	/** Records a send's stamp, one second past a received record's stamp in the same second. */
	private static long stampSend(long markTime) {
		// No check against `lastSendTime` is needed. Every caller first refuses a send unless at
		// least 1000 ms have passed since `lastSendTime`, which always holds a whole second, so
		// the current second is already past it. Example: `lastRecvTime` = 1700000005000 and
		// `markTime` = 1700000005 gives 1700000006, and `lastSendTime` becomes 1700000006000.
		if (lastRecvTime >= markTime * 1000) {
			markTime = lastRecvTime / 1000 + 1;
		}
		lastSendTime = markTime * 1000;
		return markTime;
	}

	static {
		// Runs once, when the class is first loaded, so the first call of any method here also
		// wires these notification keys to their observers. Nothing in this class removes them.
		DTNotificationCenter.getInstance().addObserver("SOCKET_UPDATED", new SocketStatusObserver());
		DTNotificationCenter.getInstance().addObserver("IMLoginStatusUpdated", new LoginStatusObserver());
		// 文本消息相关通知
		DTNotificationCenter.getInstance().addObserver("IMReceiveText", new ReceivedTextObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveSystemText", new SystemMessageObserver());
		DTNotificationCenter.getInstance().addObserver("LoginConflict", new LogoutObserver());
		DTNotificationCenter.getInstance().addObserver("StopRecordingThenSendAudio", new AudioSentObserver());
		DTNotificationCenter.getInstance().addObserver("StopRecordingThenSendAudioFailed", new AudioSendFailedObserver());
		// 图像消息相关通知
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapMessage", new ReceivedBitmapObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapProgress", new ReceivedBitmapProgressObserver());
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmap", new PhotoMessageObserver());

    }

    /**
     * 登录；isTempIMUser为true时以一键登录的方式登录，此时密码为空则生成随机密码
     * @param userType 用户类型
     * @param isTempIMUser 是否以一键登录的方式登录
     * @param timeoutSeconds
     * @param actionListener
     * @return 请求开始执行的时间
     */
    public static long login(int userType, boolean isTempIMUser, long timeoutSeconds, OnActionListener actionListener) {
    	// Taken before any check, so the same second is returned whether validation fails or the
    	// action starts. The login result arrives later through the listeners wrapped on the
    	// action.
    	long markTime = System.currentTimeMillis() / 1000; // 请求开始执行的时间

		// A normal login checks the stored custom ID and password first. A one-key (temporary)
		// login skips both checks and only makes sure some password exists.
		if (isTempIMUser == false) {
			if (IMParamJudge.isCustomUserIDLegal(getCustomUserID()) == false) {
				// 此时ErrorCode在IMParamJudge中已设置
				if (actionListener != null) {
					// `getLastError` is read straight after the failing `IMParamJudge` check,
					// because that check is what set the error text.
					actionListener.onFailure(IMParamJudge.getLastError());
				}
				return markTime;
			}

			// 判断密码是否合法
			if (IMParamJudge.isPasswordLegal(IMPrivateMyself.getInstance().getPassword()) == false) {
				// 此时ErrorCode在IMParamJudge中已设置
				if (actionListener != null) {
					actionListener.onFailure(IMParamJudge.getLastError());
				}
				return markTime;
			}
		} else {
			// An empty stored password is replaced with a random UUID with its four dashes
			// removed, leaving 32 hex characters. It is stored on `IMPrivateMyself`, so this login
			// and later ones send the same value.
			if (IMPrivateMyself.getInstance().getPassword().length() == 0) {
				IMPrivateMyself.getInstance().setPassword(UUID.randomUUID().toString().replace("-", ""));
			}
		}

		// 判断appKey是否存在
		if (getAppKey().length() == 0) {
			if (actionListener != null) {
				actionListener.onFailure("appKey is null");
			}
			return markTime;
		}

		// Drops every observer on the login done/failed keys, such as those `initialize` adds for
		// auto-login. Otherwise a pending auto-login listener would also be called for this
		// request.
		removeLoginObservers();

		LoginAction action = new LoginAction();
		if (isTempIMUser == true) {
			action.loginType = LoginAction.LoginType.OneKeyLogin;
		} else {
			action.loginType = LoginAction.LoginType.PureLogin;
		}
		action.timeoutSeconds = timeoutSeconds;
        // The ID comes from `IMMyself.getCustomUserID()`, while the check above used this class's
        // `getCustomUserID()`.
        action.customUserID = IMMyself.getCustomUserID();
        action.userType = userType;
		action.password = IMPrivateMyself.getInstance().getPassword();
        action.appKey = IMAppSettings.getInstance().mAppKey;
        action.doneEndListener = new ActionDoneNotifier(actionListener);
        action.failedEndListener = new ActionFailedNotifier(actionListener);
		// Returns at once; completion and failure are reported only through the two end listeners
		// set above.
		action.start();

		return markTime;
	}


    /**
     * Same checks as a normal login, in the same order: custom ID, then password, then app key.
     * Only the first failure reaches the listener. `userType` is not set on the register action.
     */
    public static long register(long timeoutSeconds, IMMyself.OnActionListener actionListener) {
        long markTime = System.currentTimeMillis() / 1000; // 注册请求开始执行的时间
        if (IMParamJudge.isCustomUserIDLegal(getCustomUserID()) == false) {
            // 此时ErrorCode在IMParamJudge中已设置
            if (actionListener != null) {
                actionListener.onFailure(IMParamJudge.getLastError());
            }
        } else {
            // 判断密码是否合法
            if (IMParamJudge.isPasswordLegal(IMPrivateMyself.getInstance().getPassword()) == false) {
                // 此时ErrorCode在IMParamJudge中已设置
                if (actionListener != null) {
                    actionListener.onFailure(IMParamJudge.getLastError());
                }
            } else {
                if (getAppKey().length() == 0) {
                    if (actionListener != null) {
                        actionListener.onFailure("appKey不能为空");
                    }
                } else {
                    // 移除所有登录相关的Observer
                    removeLoginObservers();

                    // A `LoginAction` of type `PureRegister` does the registration. Its end
                    // listeners are different wrapper classes from the ones `login` uses.
                    LoginAction action = new LoginAction();
                    action.loginType = LoginAction.LoginType.PureRegister;
                    action.timeoutSeconds = timeoutSeconds;
                    action.customUserID = IMMyself.getCustomUserID();
                    action.password = IMPrivateMyself.getInstance().getPassword();
                    action.appKey = IMAppSettings.getInstance().mAppKey;
                    action.doneEndListener = new ActionDoneListener(actionListener);
                    action.failedEndListener = new ActionFailedListener(actionListener);
                    action.start();
                }
            }
        }

        // Returned on every path, including each validation failure.
        return markTime;
    }

    /**
     * 以用户类型1进行普通登录
     * @param timeoutSeconds
     * @param actionListener
     * @return markTime
     */
    public static long loginPure(long timeoutSeconds, OnActionListener actionListener) {
        return MyselfFacade.login(1, false, timeoutSeconds, actionListener);
    }

    /**
     * 构造一条未发送的消息并写入聊天记录
     * @param type
     * @param content
     * @param toUserID
     * @return
     */
    public static long recordSentUserMsg(IMUserMsg.UserMsgType type, String content, String toUserID) {
		// 返回消息的客户端发送时间
		long markTime = System.currentTimeMillis() / 1000;
		// lastSendTime is kept in milliseconds but always holds a whole second (markTime * 1000).
		// If a message was already stamped in this second or a later one, the next stamp moves to
		// one second past it. Example: lastSendTime = 1700000005000 and now = 1700000005 gives
		// markTime 1700000006. Stamps stay strictly increasing even when several records land in
		// the same second; lastRecvTime, the received records' stamp, counts the same way.
		long lastTime = Math.max(lastSendTime, lastRecvTime);
		// Compares against whichever was stamped later, a send or a receive. A local record
		// therefore never reuses a second already given to either kind.
		if (lastTime >= markTime * 1000) {
			markTime = lastTime / 1000 + 1;
		}
		// This also feeds the send rate limit. A `sendText`, `sendCustomText` or `sendBitmap` call
		// made less than 1000 ms after this stamp is refused as too frequent, even though this
		// method starts no sender.
		lastSendTime = markTime * 1000;

		// The manager hands out an unsent record for this peer keyed by `markTime`. Its
		// `mClientSendTime` is then used as the record's position in the history.
		IMUserMsg userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(toUserID, markTime);
		if (userMsg == null) {
    		DTLog.e("userMsg == null");
		} else {
			userMsg.mToCustomUserID = toUserID;
    		userMsg.mContent = content;
    		userMsg.mUserMsgType = type;
    		userMsg.saveFile();

    		IMUserChatMsgHistory msgHistory = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(toUserID);
    		if (msgHistory == null) {
    			DTLog.e("history == null");
    		} else {
				// Only the history index is updated here. No `UserMsgSender` is started, so the
				// record stays unsent.
				msgHistory.insertUnsentUserMsg(userMsg.mClientSendTime);
	    		msgHistory.saveFile();
	    		// Posting the history's own key lets anything observing this conversation reload
	    		// after the insert.
	    		DTNotificationCenter.getInstance().postNotification(msgHistory.getNewMsgNotificationKey());
    		}
		}
		// Returned even when the record or history could not be obtained; only a log line marks
		// that case.
		return markTime;
	}

    public static long receiveUserMsg(IMUserMsg.UserMsgType type, String content, String fromCustomUserID) {
		// 返回消息的客户端发送时间
		long markTime = System.currentTimeMillis() / 1000;
		// This uses the same second-bumping as recordSentUserMsg, so received records share one
		// increasing client-time sequence with sent ones; their stamp is lastRecvTime, which the
		// send rate limit does not read.
		long lastTime = Math.max(lastSendTime, lastRecvTime);
		if (lastTime >= markTime * 1000) {
			markTime = lastTime / 1000 + 1;
		}
		// Writes `lastRecvTime` rather than `lastSendTime`, so a locally received record never
		// triggers the one-second send limit.
		lastRecvTime = markTime * 1000;

		IMUserMsg userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(fromCustomUserID, markTime);
		if (userMsg == null) {
    		DTLog.e("userMsg == null");
		} else {
			userMsg.mIsRecv = true;
    		// 当前接收消息用系统时间作为消息ID
			userMsg.mMsgID = System.currentTimeMillis() * 1000;
    		userMsg.mServerSendTime = System.currentTimeMillis() / 1000;
    		// Both stored times are the raw current second, not the bumped `markTime`. When
    		// bumping happened, the record's times are one or more seconds earlier than the
    		// returned value.
    		userMsg.mClientSendTime = userMsg.mServerSendTime;
    		userMsg.mFromCustomUserID = fromCustomUserID;
    		userMsg.mToCustomUserID = IMMyself.getCustomUserID();
    		userMsg.mContent = content;
    		userMsg.mStatus = 0;
    		userMsg.mUserMsgType = type;
    		userMsg.saveFile();

    		IMUserChatMsgHistory msgHistory = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(userMsg.mFromCustomUserID);
			// Received records go in through `insertRecvUserMsg` with the message ID, whereas sent
			// ones use `insertUnsentUserMsg` with the client send time.
			msgHistory.insertRecvUserMsg(userMsg.mMsgID);
    		msgHistory.saveFile();
    		// 收到消息主动发出通知
    		DTNotificationCenter.getInstance().postNotification(msgHistory.getNewMsgNotificationKey());
		}
		return markTime;
	}

	/**
	 * 以10秒超时发送文本
	 * 
	 * @param text
	 * @param toCustomUserID
	 * @return
	 */
    public static long sendTextDefault(final String text, final String toCustomUserID) {
		// 返回消息的客户端发送时间
		return sendText(text, toCustomUserID, 10, null);
	}

	/**
	 * Order of steps: recipient check, text check, rate limit, then stamping, recording and
	 * starting the sender. A refusal at any check leaves `lastSendTime` unchanged, so a rejected
	 * call does not delay the next one.
	 */
	public static long sendText(final String text, final String toCustomUserID, long timeoutSeconds, IMMyself.OnActionListener actionListener) {

		// 返回消息的客户端发送时间
		long markTime = System.currentTimeMillis() / 1000;

		if (IMParamJudge.isCustomUserIDLegal(toCustomUserID) == false) {
			notifyLastError(actionListener, "sendText", markTime);
		} else if (IMParamJudge.isIMTextLegal(text) == false) {
			notifyLastError(actionListener, "sendText", markTime);
		} else if (lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < 1000) {
			notifyFailure(actionListener, "sendText", markTime, "发送频率太快");
		} else {
			// Stamping happens before the record exists, so the unsent record, its history slot
			// and the sender's `startTime` all share this second.
			markTime = stampSend(markTime);

			IMUserMsg userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(toCustomUserID, markTime);
			if (userMsg == null) {
	    		DTLog.e("userMsg == null");
			} else {
				userMsg.mToCustomUserID = toCustomUserID;
	    		userMsg.mContent = text;
	    		userMsg.mUserMsgType = IMUserMsg.UserMsgType.Normal;
	    		userMsg.saveFile();

				IMUserChatMsgHistory msgHistory = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(toCustomUserID);
	    		if (msgHistory == null) {
	    			DTLog.e("history == null");
	    		} else {
					msgHistory.insertUnsentUserMsg(userMsg.mClientSendTime);
		    		msgHistory.saveFile();

		    		DTNotificationCenter.getInstance().postNotification(msgHistory.getNewMsgNotificationKey());

		    		UserMsgSender userMsgSender = new UserMsgSender();
		    		// Both end listeners get `markTime`, so `imMyselfListener` can tie the result
		    		// to the value this call returned.
		    		userMsgSender.doneEndListener = new TextSendCompleteListener(msgHistory,
		    				userMsg, toCustomUserID, actionListener, markTime);
		    		userMsgSender.failedEndListener = new TextSendFailedListener(actionListener, markTime);
		    		userMsgSender.message = userMsg;
					// Always copied, even when it is 0 or negative. `sendCustomText` and
					// `sendBitmap` copy it only when it is positive.
					userMsgSender.timeoutSeconds = timeoutSeconds;
					userMsgSender.startTime = markTime;
					userMsgSender.start();
	    		}
			}
		}

		return markTime;
	}

	/**
	 * Must be called straight after the failed `IMParamJudge` check, since the error text it
	 * forwards is whatever that check last set.
	 */
	protected static void notifyLastError(IMMyself.OnActionListener onActionListener, String action, long markTime) {
		notifyFailure(onActionListener, action, markTime, IMParamJudge.getLastError());
	}

	public static long sendCustomViewText(final String text, final String toCustomUserID, long timeoutSeconds,
			IMMyself.OnActionListener actionListener) {
		// Sends with type `CustomViewText`. All other behaviour is that of `sendCustomText`.
		return sendCustomText(UserMsgType.CustomViewText, text, toCustomUserID, timeoutSeconds, actionListener);
	}

	/**
	 * Sends a custom (Custom) or custom-view (CustomViewText) text.
	 */
	public static long sendCustomText(UserMsgType type, final String text, final String toCustomUserID, long timeoutSeconds,
			IMMyself.OnActionListener actionListener) {
		// 返回消息的客户端发送时间
		long markTime = System.currentTimeMillis() / 1000;

		// The text content is not validated here, unlike `sendText`. Both refusals go only to
		// `actionListener`; `imMyselfListener` is not told.
		if (IMParamJudge.isCustomUserIDLegal(toCustomUserID) == false) {
			if (actionListener != null) {
				actionListener.onFailure(IMParamJudge.getLastError());
			}
		} else if (lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < 1000) {
			if (actionListener != null) {
				actionListener.onFailure("发送频率太快");
			}
		} else {
			// Uses the same stamping rule as `sendText`, so custom and normal texts share one
			// increasing client-time sequence.
			markTime = stampSend(markTime);

			IMUserMsg userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(toCustomUserID, markTime);
			
			userMsg.mToCustomUserID = toCustomUserID;
    		userMsg.mContent = text;
    		userMsg.mUserMsgType = type;
    		userMsg.saveFile();

			IMUserChatMsgHistory msgHistory = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(toCustomUserID);
			msgHistory.insertUnsentUserMsg(userMsg.mClientSendTime);
    		msgHistory.saveFile();

    		DTNotificationCenter.getInstance().postNotification(msgHistory.getNewMsgNotificationKey());

    		UserMsgSender userMsgSender = new UserMsgSender();
    		userMsgSender.doneEndListener = new UserMsgSendCompleteListener(msgHistory,
    				userMsg, toCustomUserID, actionListener);
    		userMsgSender.failedEndListener = new ActionFailedForwarder(actionListener);
    		userMsgSender.message = userMsg;
    		// A timeout of 0 or less leaves the sender's own default in place.
    		if (timeoutSeconds > 0) {
    			userMsgSender.timeoutSeconds = timeoutSeconds;
    		}
    		userMsgSender.startTime = markTime;
    		userMsgSender.start();

		}

		return markTime;
	}
	
    /**
     * 发送Bitmap
     * 
     * @param bitmap
     * @param toCustomUserID
     * @return
     */
    public static long sendBitmap(final Bitmap bitmap, final String toCustomUserID, long timeoutSeconds,
    		IMMyself.OnActionProgressListener actionListener) {
        // Each refusal below is reported to both the caller's listener and `imMyselfListener`,
        // with the action name "sendBitmap".
        long markTime = System.currentTimeMillis() / 1000;

        if (IMParamJudge.isCustomUserIDLegal(toCustomUserID) == false) {
            if (actionListener != null) {
                actionListener.onFailure(IMParamJudge.getLastError());
            }
            if (imMyselfListener != null) {
                imMyselfListener.onActionFailure("sendBitmap", IMParamJudge.getLastError(), markTime);
            }
        } else if (lastSendTime != 0 && System.currentTimeMillis() - lastSendTime < 1000) {
            if (actionListener != null) {
                actionListener.onFailure("发送频率太快");
            }
            if (imMyselfListener != null) {
                imMyselfListener.onActionFailure("sendBitmap", "发送频率太快", markTime);
            }
        } else {
            // Stamped before the photo and JSON are built. If the JSON step fails and returns
            // early, `lastSendTime` has still moved, so the next send within a second is refused.
            markTime = stampSend(markTime);

            // The image is saved through the images manager before any message exists. The message
            // body refers to it only by `mFileID`.
            IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(bitmap);
            photo.saveFile();
            
            // The message content is a small JSON object with the file ID and the bitmap size, for
            // example {"fileID":"…","width":640,"height":480}.
            JSONObject jsonObject = new JSONObject();  
            try {
                jsonObject.put("fileID", photo.mFileID);
				jsonObject.put("width", photo.getBitmap().getWidth());
				jsonObject.put("height", photo.getBitmap().getHeight());
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.e("jsonObject.put error! jsonObject=" + jsonObject + " fileID=" + photo.mFileID + " width=" + photo.getBitmap().getWidth() + " height=" + photo.getBitmap().getHeight());
                if (actionListener != null) {
                    actionListener.onFailure("MsgKit Error");
                }
                if (imMyselfListener != null) {
                    imMyselfListener.onActionFailure("sendBitmap", "MsgKit Error", markTime);
                }
                // Returns without writing a record or starting a sender; the photo saved above
                // remains.
                return markTime;
			}

			// 马上写一条临时消息
			IMUserMsg userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(toCustomUserID, markTime);
			userMsg.mToCustomUserID = toCustomUserID;
			userMsg.mContent = jsonObject.toString();
			userMsg.mUserMsgType = UserMsgType.Photo;
			userMsg.saveFile();
			
			IMUserChatMsgHistory msgHistory = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(toCustomUserID);
			msgHistory.insertUnsentUserMsg(userMsg.mClientSendTime);
			msgHistory.saveFile();
			DTNotificationCenter.getInstance().postNotification(msgHistory.getNewMsgNotificationKey());
			
            UserMsgSender userMsgSender = new UserMsgSender();
            userMsgSender.doneEndListener = new BitmapSendCompleteListener(msgHistory, userMsg, toCustomUserID, actionListener, markTime);
            // Progress callbacks go only to the caller's `OnActionProgressListener`, through the
            // wrapper; completion and failure also carry `markTime`.
            userMsgSender.progressListener = new BitmapProgressListener(actionListener);
            userMsgSender.failedEndListener = new BitmapSendFailedListener(actionListener, markTime);
			userMsgSender.message = userMsg;
			if (timeoutSeconds > 0) {
				userMsgSender.timeoutSeconds = timeoutSeconds;
			}
            userMsgSender.startTime = markTime;
            userMsgSender.start();
            
        }
        
        return markTime;
    }

	/**
	 * Returns false without touching the recorder when the recipient ID is illegal. Otherwise the
	 * result is whatever `IMAudioSender` reports.
	 */
	public static boolean startRecording(final String toCustomUserID) {
		if (IMParamJudge.isCustomUserIDLegal(toCustomUserID) == false) {
			return false;
		}
		return IMAudioSender.getInstance().startRecordingToUser(toCustomUserID);
	}

	/**
	 * Unlike the text and bitmap sends, this path applies no rate limit and does not change
	 * `lastSendTime`.
	 */
	public static long stopRecordingAndSend(boolean isSend, long timeoutSeconds, final IMMyself.OnActionListener actionListener) {
		long markTime = System.currentTimeMillis() / 1000;

		// `stopRecording` gets the listener wrapped together with `markTime`. Only a false return
		// is reported here, as "MsgKit Error"; later results come through the wrapper.
		if (IMAudioSender.getInstance().stopRecording(isSend, timeoutSeconds, new AudioSendListener(actionListener, markTime), markTime) == false) {
			if (actionListener != null) {
				actionListener.onFailure("MsgKit Error");
			}
		}

		return markTime;
	}
	

	/**
	 * Same checks as `setCustomUserID` but without logging out, so an active session stays
	 * connected under the old identity while the local state switches.
	 */
	public static boolean setCustomUserIDOnly(String customUserID) {
		if (IMParamJudge.isAppKeyLegal(IMMyself.getAppKey()) == false) {
			IMParamJudge.setLastError("You should init first!");
			return false;
		}

		// `instanceof` is false for null, so a null ID returns false here. Of the two cases
		// checked below, only the empty string is ever allowed.
		if ((customUserID instanceof String) == false) {
			return false;
		}
		
		if (IMParamJudge.isCustomUserIDLegal(customUserID) == false) {
			if (customUserID == null || customUserID.length() == 0) {
				// 空的customUserID同样允许
			} else {
				return false;
			}
		}
		
		// Compares references. Only the very same String instance returns early; an equal but
		// distinct string goes on to reinit and reload.
		if (MyselfFacade.customUserID == customUserID) {
			return true;
		}
		
		MyselfFacade.customUserID = customUserID;
		// `reinit` followed by `readFromFile` resets `IMPrivateMyself` and then loads it again
		// after the ID change.
		IMPrivateMyself.getInstance().reinit();
		IMPrivateMyself.getInstance().readFromFile();
		
		return true;
	}

	/**
	 * Never returns null; `initialize` and `autoLogin` can store a null from settings, which this
	 * maps to "".
	 */
	public static String getCustomUserID() {
		if (customUserID != null) {
			return customUserID;
		}
		return "";
	}

	/**
	 * Also writes "" back into the settings when the key is null, so later direct reads of
	 * `mAppKey` see a non-null value too.
	 */
	public static String getAppKey() {
		if (IMAppSettings.getInstance().mAppKey == null) {
			IMAppSettings.getInstance().mAppKey = "";
		}
		return IMAppSettings.getInstance().mAppKey;
	}

	/**
	 * A null password fails the `instanceof` test and returns false; an empty one is accepted. The
	 * equality check below compares references, so only the same instance short-circuits.
	 */
	public static boolean setPassword(String password) {
		if ((password instanceof String) == false) {
			return false;
		}

		if (IMParamJudge.isPasswordLegal(password) == false) {
			if (password == null || password.length() == 0) {
				// 空密码同样允许
			} else {
				return false;
			}
		}

		if (IMPrivateMyself.getInstance().getPassword() == password) {
			return true;
		}

		// Any login status other than `None` is ended first, so the new password takes effect only
		// on the next login.
		if (IMMyself.getLoginStatus() != IMMyself.LoginStatus.None) {
			IMMyself.logout();
		}

		IMPrivateMyself.getInstance().setPassword(password);
		
		return true;
	}

	public static String getPassword() {
		return IMPrivateMyself.getInstance().getPassword();
	}

	/**
	 * Requires `initialize` to have stored a legal app key; otherwise it sets "You should init
	 * first!" as the last error and returns false. Null is rejected and "" is allowed, as in
	 * `setCustomUserIDOnly`.
	 */
	public static boolean setCustomUserID(String customUserID) {
		if (IMParamJudge.isAppKeyLegal(IMMyself.getAppKey()) == false) {
			IMParamJudge.setLastError("You should init first!");
			return false;
		}

		if ((customUserID instanceof String) == false) {
			return false;
		}
		
		if (IMParamJudge.isCustomUserIDLegal(customUserID) == false) {
			if (customUserID == null || customUserID.length() == 0) {
				// 空的customUserID同样允许
			} else {
				return false;
			}
		}
		
		if (MyselfFacade.customUserID == customUserID) {
			return true;
		}
		
		// Logging out before switching keeps the open session from carrying on under an ID that no
		// longer matches the stored state.
		if (IMMyself.getLoginStatus() != IMMyself.LoginStatus.None) {
			IMMyself.logout();
		}
		
		MyselfFacade.customUserID = customUserID;
		IMPrivateMyself.getInstance().reinit();
		IMPrivateMyself.getInstance().readFromFile();
		
		return true;
	}

	
	/**
	 * Clearing the last-login ID means the next `initialize` or `autoLogin` reads an empty ID,
	 * which fails their length check, so no auto-login follows. Settings are saved before the
	 * status changes and `CmdFactory` is closed.
	 */
	public static void logout() {
		IMAppSettings.getInstance().mLastLoginCustomUserID = "";
		IMAppSettings.getInstance().mLastLoginPassword = "";
		IMAppSettings.getInstance().saveFile();
		IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.None);
		CmdFactory.getInstance().close();
	}

	/**
	 * Uses whatever custom ID and password are currently stored, with user type 0, timeout 0 and
	 * no listener. Failures are therefore silent to the caller.
	 */
	public static long loginStoredAccount() {
		return login(0, false, 0, null);
	}

	public static LoginStatus getLoginStatus() {
		return IMPrivateMyself.getInstance().getLoginStatus();
	}

	public static boolean isLogined() {
		 // Uses `equals` on the enum, so it throws if `getLoginStatus()` ever returns null.
		 return IMPrivateMyself.getInstance().getLoginStatus().equals(IMMyself.LoginStatus.Logined);
	}

	/**
	 * Listener fields are package-visible statics, shared by the whole process. Setting one
	 * replaces the previous listener; null turns it off.
	 */
	static OnConnectionChangedListener connectionChangedListener = null;
	static OnLoginStatusChangedListener loginStatusChangedListener = null;
	static OnReceiveBitmapListener receiveBitmapListener = null;
	static OnReceiveTextListener receiveTextListener = null;
	/**
	 * Read by `notifySuccess`, `notifyFailure` and `sendBitmap` to report every action, together
	 * with its name and start second, to a single global listener.
	 */
	static IMMyselfListener imMyselfListener = null;
	private static Observer observer = null;

	/**
	 * The task receives both passwords. Failure goes through `ActionFailedAdapter`, while the done
	 * listener also gets `newPassword`. It starts at once and returns nothing.
	 */
	public static void changePassword(String oldPassword, String newPassword, long timeoutSeconds, IMMyself.OnActionListener callback) {
		ChangePasswordTask task = new ChangePasswordTask();
		task.newPassword = newPassword;
		task.oldPassword = oldPassword;
		task.failedListener = new ActionFailedAdapter(callback);
		task.doneEndListener = new PasswordSavingCallback(callback, newPassword);
		task.timeoutSeconds = timeoutSeconds;
		task.start();
	}

	public static void changePasswordDefault(String oldPassword, String newPassword, IMMyself.OnActionListener callback) {
		// Default timeout of 15 seconds.
		changePassword(oldPassword, newPassword, 15, callback);
	}
	
	public static void setConnectionChangedListener(OnConnectionChangedListener listener) {
		connectionChangedListener = listener;
	}

	public static void setLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
		loginStatusChangedListener = listener;
	}

	public static void setReceiveBitmapListener(OnReceiveBitmapListener receiveBitmapListener) {
		MyselfFacade.receiveBitmapListener = receiveBitmapListener;
	}

	public static void setReceiveTextListener(OnReceiveTextListener receiveTextListener) {
		MyselfFacade.receiveTextListener = receiveTextListener;
	}

	public static void setImMyselfListener(IMMyselfListener imMyselfListener) {
		MyselfFacade.imMyselfListener = imMyselfListener;
	}

	public static OnConnectionChangedListener getConnectionChangedListener() {
		return connectionChangedListener;
	}
	
	/**
	 * Calls the per-call callback first, then the global listener; each is skipped when null.
	 * `markTime` lets the global listener match the call's returned value.
	 */
	protected static void notifySuccess(OnActionListener callback, String action, long markTime) {
		if (callback != null) {
			callback.onSuccess();
		}
		if (imMyselfListener != null) {
			imMyselfListener.onActionSuccess(action, markTime);
		}
	}

	/**
	 * Same two-channel order as `notifySuccess`, with the failure text passed to both.
	 */
	protected static void notifyFailure(OnActionListener callback, String action, long markTime, String failMsg) {
		if (callback != null) {
			callback.onFailure(failMsg);
		}
		if (imMyselfListener != null) {
			imMyselfListener.onActionFailure(action, failMsg, markTime);
		}
	}

	/**
	 * Returns false only for a null context or an illegal app key, with the last error set. Every
	 * other path returns true, whether or not an auto-login starts.
	 */
	public static boolean initialize(Context androidContext, String appKey, OnAutoLoginListener autoLoginListener) {

		// 判断context是否存在
		if (androidContext == null) {
			IMParamJudge.setLastError("context couldn't be null");
			return false;
		}

		// 判断appKey是否合法
		if (IMParamJudge.isAppKeyLegal(appKey) == false) {
			IMParamJudge.setLastError("appKey is illegal");
			return false;
		}

		// Reference check: calling again with the same context skips `Bootstrap` and server setup,
		// but still reloads settings and user state below.
		if (AppContext.getContext() != androidContext) {
			AppContext.setContext(androidContext);
			AppContext.setAppName("msgkit.example");

			Bootstrap.init();

			// 读取服务器配置
			Properties prop = AppContext.getProperties();

			String imDomain = (String) prop.get("im_domain");
			String imIP = (String) prop.get("im_ip");
			String imPort = (String) prop.get("im_port");
			// Built-in defaults are used unless both `im_ip` and `im_port` are present in the app
			// properties.
			if (imIP == null || imPort == null) {
                CmdFactory.getInstance().setSisDomain("s.msgkit.example");
                CmdFactory.getInstance().setSisAddress("203.0.113.10:18000");
                CmdFactory.getInstance().setIMDomain("im.msgkit.example");
                CmdFactory.getInstance().setIMAddress("203.0.113.20:443");
                CmdFactory.getInstance().setAppKey(appKey);
                CmdFactory.getInstance().applyDefaultConfig();
			} else {
				String sisDomain = (String) prop.get("sis_domain");
				String sisIP = (String) prop.get("sis_ip");
				String sisPort = (String) prop.get("sis_port");
					// The `sis_*` values are used only when all three are present. Otherwise the
					// sis setup is not touched before `applyCustomConfig`.
					if (sisDomain != null && sisIP != null && sisPort != null) {
						// A complete set of sis_* properties sets the sis domain and address.
						CmdFactory.getInstance().setSisDomain(sisDomain);
						CmdFactory.getInstance().setSisAddress(sisIP + ":" + sisPort);
					}
					// `im_domain` is optional; the IM address is always built as `im_ip:im_port`.
					if (imDomain != null) {
						CmdFactory.getInstance().setIMDomain(imDomain);
					}
					CmdFactory.getInstance().setIMAddress(imIP + ":" + imPort);
					CmdFactory.getInstance().setAppKey(appKey);
					CmdFactory.getInstance().applyCustomConfig();
			}
		}

		IMAppSettings.getInstance().readFromFile();

		// A changed app key wipes the whole data directory. Settings are then rebuilt from scratch
		// with only the new key saved, so previous users' data is not kept.
		if (IMAppSettings.getInstance().mAppKey.equals(appKey) == false) {
			// 如果appKey不同，那么清空所有数据并重建设置
			DataCleaner.clear(AppContext.getDataDir());
			IMAppSettings.newInstance();
			IMAppSettings.getInstance().readFromFile();
			IMAppSettings.getInstance().mAppKey = appKey;
			IMAppSettings.getInstance().saveFile();
		}

		// A data version of 0 or less, as in freshly rebuilt settings, clears the data directory
		// again, resets the user manager and records version 1.
		if (IMAppSettings.getInstance().mClientDataVersion <= 0) {
			DataCleaner.clear(AppContext.getDataDir());
			IMUsersMgr.newInstance();
			IMAppSettings.getInstance().mClientDataVersion = 1;
			IMAppSettings.getInstance().saveFile();
		}

		// The last logged-in ID decides whose state is reloaded next and whether auto-login is
		// tried.
		customUserID = IMAppSettings.getInstance().mLastLoginCustomUserID;

		IMPrivateMyself.getInstance().reinit();
		IMPrivateMyself.getInstance().readFromFile();

		// Auto-login runs only when the auto-login flag is on, a last ID is known and `mSetupID`
		// is non-zero.
		if (IMAppSettings.getInstance().getAutoLogin() && customUserID != null && customUserID.length() != 0 && IMAppSettings.getInstance().mSetupID != 0) {

			if (IMPrivateMyself.getInstance().getUID() == 0) {
				// A stored user without a UID cannot auto-login; clearing the ID leaves the facade
				// with no current user.
				DTLog.w("IMPrivateMyself.getInstance().getUID() == 0");
				customUserID = "";
			} else {
				// Old observers on these keys are removed first, so each login result reaches only
				// this auto-login's pair of observers.
				removeLoginObservers();

				long markTime = System.currentTimeMillis() / 1000;

				// Both observers carry this call's `markTime`.
				DTNotificationCenter.getInstance().addObserver("IMActionLogin_done", new AutoLoginSuccessObserver(autoLoginListener, markTime));
				DTNotificationCenter.getInstance().addObserver("IMActionLogin_failed", new AutoLoginFailureObserver(autoLoginListener, markTime));

				if (autoLoginListener != null) {
					// The begin callback is scheduled through `AppContext.postDelayed` rather than
					// called here, unlike `autoLogin`, which calls `onAutoLoginBegan` inline.
					AppContext.postDelayed(0, new AutoLoginStarter(autoLoginListener));
				}
				// Set before the action starts, so `getLoginStatus` reports `AutoLogining` while
				// the request is in flight.
				IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.AutoLogining);

				LoginAction action = new LoginAction();
				action.loginType = LoginAction.LoginType.OneKeyLogin;
				action.timeoutSeconds = 20; // 默认请求超时时间20秒
                action.customUserID = IMMyself.getCustomUserID();
				action.password = IMPrivateMyself.getInstance().getPassword();
                action.appKey = IMAppSettings.getInstance().mAppKey;
				// The result reaches the listener through the "IMActionLogin_done"/"_failed"
				// observers above, which also tell imMyselfListener.
				action.start();
			}
		}

		return true;
	}

	/**
	 * Repeats the auto-login part of `initialize`, but its results go to adapters set directly on
	 * the action rather than to notification observers. It always returns true.
	 */
	public static boolean autoLogin(OnAutoLoginListener autoLoginListener) {
		customUserID = IMAppSettings.getInstance().mLastLoginCustomUserID;

		IMPrivateMyself.getInstance().reinit();
		IMPrivateMyself.getInstance().readFromFile();

		if (IMAppSettings.getInstance().getAutoLogin() && customUserID != null && customUserID.length() != 0 && IMAppSettings.getInstance().mSetupID != 0) {

			if (IMPrivateMyself.getInstance().getUID() == 0) {
				DTLog.w("IMPrivateMyself.getInstance().getUID() == 0");
				customUserID = "";
			} else {
				// This removes any observers `initialize` left on the login keys, so they are not
				// called for this login.
				removeLoginObservers();

				if (autoLoginListener != null) {
					autoLoginListener.onAutoLoginBegan();
				}
				IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.AutoLogining);

				LoginAction action = new LoginAction();
				action.loginType = LoginAction.LoginType.OneKeyLogin;
				action.timeoutSeconds = 20; // 默认请求超时时间20秒
                action.customUserID = IMMyself.getCustomUserID();
				action.password = IMPrivateMyself.getInstance().getPassword();
                action.appKey = IMAppSettings.getInstance().mAppKey;
                action.doneEndListener = new AutoLoginSuccessAdapter(autoLoginListener);
                action.failedEndListener = new AutoLoginFailedAdapter(autoLoginListener);
				action.start();
			}
		}

		return true;
	}

	/**
	 * Removes all observers on the three login result keys, including the user-login failure key
	 * that nothing in this class subscribes to.
	 */
	private static void removeLoginObservers() {
		DTNotificationCenter.getInstance().removeObservers("IMActionLogin_done");
		DTNotificationCenter.getInstance().removeObservers("IMActionUserLogin_failed");
		DTNotificationCenter.getInstance().removeObservers("IMActionLogin_failed");
	}

	/**
	 * 检查自动登陆的前提条件
	 */
	private static void checkAutoLogin() {
		// Only logs the first precondition that fails; it changes no state and starts no login.
		DTLog.d("tryAutoLogin");
		if (IMAppSettings.getInstance().getAutoLogin()) {
			if (IMPrivateMyself.getInstance().getUID() == 0) {
				DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			} else if (IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.None
					&& IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.AutoLogining) {
				DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.None && IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.AutoLogining");
			} else if (IMPrivateMyself.getInstance().getPassword() == null
					|| IMPrivateMyself.getInstance().getPassword().length() == 0) {
				DTLog.e("IMPrivateMyself.getInstance().getPassword() == null || IMPrivateMyself.getInstance().getPassword().length() == 0");
			}
		}
	}

	/**
	 * 检查重连状态，已登录但连接断开时标记为重连中，并重新登录
	 */
	static void checkReconnect() {
		// Returns without effect when there is no UID. It also returns when the user is logged in
		// and the socket is still connected.
		DTLog.d("tryReconnect");
		if (IMPrivateMyself.getInstance().getUID() == 0) {
			DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			return;
		}
		if (IMPrivateMyself.getInstance().getLoginStatus() == IMMyself.LoginStatus.Logined) {
			if (CmdFactory.getInstance().getSocketStatus() == SocketStatus.Connected) {
				DTLog.e("IMSocket.getInstance().getStatus() == DTSocketStatus.Connected");
				return;
			}
			// A logged-in user whose socket is down becomes `Reconnecting`. After this block, only
			// the `Reconnecting` status continues, so `None` or `AutoLogining` stop at the next
			// check.
			IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.Reconnecting);
		}

		if (IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.Reconnecting) {
			DTLog.e("IMPrivateMyself.getInstance().getLoginStatus() != LoginStatus.Reconnecting");
			return;
		}

		// The flag on `SdkSessionManager` is set before the new login starts. The relogin uses a
		// 10-second timeout and `ReloginListener`.
		SdkSessionManager.reconnecting = true;
		IMMyself.login(false, 10L, new ReloginListener());
	}

	/**
	 * Milliseconds, always a whole second. Because of bumping, it can lie ahead of the clock; 0
	 * means nothing has been stamped.
	 */
	public static long getLastSendTime() {
		return lastSendTime;
	}

}
