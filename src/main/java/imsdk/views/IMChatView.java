/*
 * Binds the shared chat view base to one peer's message history. setCustomUserID checks the ID,
 * looks up the history, builds or repoints the ChatListAdapter and subscribes a single refresh
 * observer to the notification center. The send, recording and GIF hooks that the base calls are
 * aimed at that peer. Listener setters keep their value in fields, so an adapter created later
 * still receives it. Until setCustomUserID succeeds, mCustomUserID is empty and
 * mUserChatMsgHistory is null, which makes the hooks either target no one or skip their work.
 */
package imsdk.views;

import am.imsdk.facade.MyselfFacade;
import am.imsdk.model.IMAudioSender;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;
import am.imsdk.t.DTNotificationCenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import imsdk.b.audio.ChatListAdapter;
import imsdk.data.IMMyself;
import imsdk.ui.chat.BaseChatView;

import java.util.Observable;
import java.util.Observer;

/**
 * 单聊View: the one-to-one chat screen with one other user.
 */
public class IMChatView extends BaseChatView {

	public interface OnHeadPhotoClickListener {
		void onClick(View v, String customUserID);
	}

	/** Results of the sends made from the view's rows (resend). */
	public interface OnChatViewSendListener {
		void onSendTextSuccess(String text, long msgId, String toCustomUserID, long serverSendTime);

		void onSendBitmapSuccess(String fileId, long msgId, String toCustomUserID, long serverSendTime);

		void onSendError(String errorCode);
	}

	/** The app fills a custom-view message's bubble or a notice's centred view. */
	public interface OnCustomViewInitListener {
		void onInitView(ViewGroup view, String content, boolean isRecv);
	}

	/**
	 * Starts empty and is replaced only by an ID that passes the legality check. The refresh
	 * observer compares incoming messages against it, so it is never null there.
	 */
	private String mCustomUserID = "";
	/**
	 * Null until a lookup returns a history. onUpdateScreenGif returns early while it is null.
	 */
	private IMUserChatMsgHistory mUserChatMsgHistory;
	/**
	 * These four listeners are held here so that the adapter built in setCustomUserID picks them
	 * up, whenever it is created.
	 */
	private OnHeadPhotoClickListener mHeadPhotoClickListener;
	private OnChatViewSendListener mSendListener;
	private OnCustomViewInitListener mCustomViewListener;
	private OnCustomViewInitListener mNoticeViewListener;
	/**
	 * The one observer registered under three keys. It is dropped before a new one is made, so
	 * switching peers leaves only one refresh subscribed.
	 */
	private Observer mRefreshObserver;

	/**
	 * Sets the peer at once. The XML constructors leave it unset until setCustomUserID is called.
	 */
	public IMChatView(Activity activity, String customUserID) {
		super(activity);
		setCustomUserID(customUserID);
	}

	public IMChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCustomUserID(String customUserID) {
		// An illegal ID throws a RuntimeException carrying IMParamJudge's last error, before any
		// field changes.
		if (!IMParamJudge.isCustomUserIDLegal(customUserID)) {
			Log.e("im", "!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID=" + customUserID);
			throw new RuntimeException(IMParamJudge.getLastError());
		}

		mCustomUserID = customUserID;
		mUserChatMsgHistory = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);
		// With no history, the method returns after storing the ID. Title, adapter and observer
		// stay as they were.
		if (mUserChatMsgHistory == null) {
			Log.e("im", "mUserChatMsgHistory == null");
			return;
		}
		if (mTitleTextView != null) {
			mTitleTextView.setText(customUserID);
		}

		// The first successful call creates the adapter from the base's resources and the stored
		// listeners. Later calls only point the existing adapter at the new user and redraw it.
		if (mAdapter == null) {
			ChatListAdapter adapter = new ChatListAdapter(this, mActivityReference.get(), mGifEmotionUtils, mIDs,
					mUserNameVisible, mUserMainPhotoVisible, mUserMainPhotoCornerRadius, mOnChatViewTouchListener,
					customUserID);
			adapter.setOnHeadPhotoClickListener(mHeadPhotoClickListener);
			adapter.setOnChatViewSendListener(mSendListener);
			adapter.setCustomViewListener(mCustomViewListener);
			adapter.setNoticeViewListener(mNoticeViewListener);
			mAdapter = adapter;
			mListView.setAdapter(mAdapter);
		} else {
			((ChatListAdapter) mAdapter).setChatUser(customUserID);
			mAdapter.notifyDataSetChanged();
		}
		mListView.setSelection(mAdapter.getCount() - 1);

		// New messages, and photos that arrive or progress, redraw the list.
		onRemoveObservers();
		mRefreshObserver = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				// Messages neither from nor to the peer are skipped. For example, a message from
				// "bob" to "carol" while the peer is "alice" returns here. Any other payload, such
				// as the bitmap notifications, always redraws and scrolls to the last row.
				if (arg instanceof IMUserMsg && !mCustomUserID.equals(((IMUserMsg) arg).mFromCustomUserID)
						&& !mCustomUserID.equals(((IMUserMsg) arg).mToCustomUserID)) {
					return;
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mAdapter.getCount() - 1);
				}
			}
		};
		// The history's own new-message key is used, so each peer's history has its own
		// subscription key. removeObserver is given only the observer, without a key.
		DTNotificationCenter.getInstance().addObserver(mUserChatMsgHistory.getNewMsgNotificationKey(), mRefreshObserver);
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmap", mRefreshObserver);
		DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapProgress", mRefreshObserver);
	}

	public String getCustomUserID() {
		return mCustomUserID;
	}

	@Override
	protected void onRemoveObservers() {
		if (mRefreshObserver != null) {
			DTNotificationCenter.getInstance().removeObserver(mRefreshObserver);
			mRefreshObserver = null;
		}
	}

	@Override
	protected void onSendBitmap(Bitmap photo) {
		// Success and progress are ignored. Only error code "102" shows a long toast, and other
		// failures pass silently.
		IMMyself.sendBitmap(photo, mCustomUserID, 30, new IMMyself.OnActionProgressListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String errorCode) {
				if ("102".equals(errorCode)) {
					Toast.makeText(mActivityReference.get(), "对方还没有安装最近版本，暂不能收到消息", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onProgress(double value) {
			}
		});
	}

	@Override
	protected boolean onSendText(String text) {
		// 如果距离最近一次发消息小于1秒，则忽略本次发消息处理
		if (MyselfFacade.getLastSendTime() != 0 && System.currentTimeMillis() - MyselfFacade.getLastSendTime() < 1000) {
			return false;
		}

		IMMyself.sendText(text, mCustomUserID, 10, new IMMyself.OnActionListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(String errorCode) {
				if ("102".equals(errorCode)) {
					Toast.makeText(mActivityReference.get(), "对方还没有安装最近版本，暂不能收到消息", Toast.LENGTH_LONG).show();
				}
			}
		});
		// True as soon as the send is handed to IMMyself, before its outcome is known.
		return true;
	}

	@Override
	protected boolean onStartRecording() {
		// Recording is addressed to the current peer, and the recorder's boolean is returned
		// unchanged.
		return IMAudioSender.getInstance().startRecordingToUser(mCustomUserID);
	}

	@Override
	protected void onUpdateScreenGif(int screenStartPosition, int screenEndPosition) {
		if (mUserChatMsgHistory == null) {
			return;
		}
		// Screen position p reads history index count-1-p. With 20 messages, position 0 reads 19
		// and position 3 reads 16. The loop stops at the first missing message.
		for (int screenPosition = screenStartPosition; screenPosition <= screenEndPosition; ++screenPosition) {
			IMUserMsg userMsg = mUserChatMsgHistory.getUserMsg(mUserChatMsgHistory.getCount() - 1 - screenPosition);
			if (userMsg == null) {
				break;
			}
			// Only Normal messages whose content holds both "{" and "}" are redrawn as animated
			// text. All others keep what the adapter drew.
			if (userMsg.mUserMsgType != UserMsgType.Normal || userMsg.mContent == null
					|| userMsg.mContent.indexOf("}") == -1 || userMsg.mContent.indexOf("{") == -1) {
				continue;
			}
			// Null for a position with no view in the list, and that row is then left alone.
			View targetView = getViewByPosition(screenPosition, mListView);
			if (targetView != null) {
				// Received messages use entry 6 of mIDs and sent ones entry 14 to find their text
				// view.
				TextView textView = (TextView) targetView.findViewById(userMsg.mIsRecv ? mIDs.get(6) : mIDs.get(14));
				mGifEmotionUtils.setAnimatedText(textView, userMsg.mContent, mHandler);
			}
		}
	}

	/**
	 * Each of these setters stores the listener for a future adapter and also hands it to the
	 * current adapter, if there is one.
	 */
	@Override
	public void setOnHeadPhotoClickListener(OnHeadPhotoClickListener listener) {
		mHeadPhotoClickListener = listener;
		if (mAdapter != null) {
			mAdapter.setOnHeadPhotoClickListener(listener);
		}
	}

	public void setOnChatViewSendListener(OnChatViewSendListener listener) {
		mSendListener = listener;
		if (mAdapter != null) {
			mAdapter.setOnChatViewSendListener(listener);
		}
	}

	public void setCustomViewListener(OnCustomViewInitListener listener) {
		mCustomViewListener = listener;
		if (mAdapter != null) {
			mAdapter.setCustomViewListener(listener);
		}
	}

	public void setNoticeViewListener(OnCustomViewInitListener listener) {
		mNoticeViewListener = listener;
		if (mAdapter != null) {
			mAdapter.setNoticeViewListener(listener);
		}
	}

	@Override
	public void setTitleBarVisible(boolean titleBarVisible) {
		super.setTitleBarVisible(titleBarVisible);
		// The peer ID is written only when the bar is visible after the base call and the title
		// view exists.
		if (mTitleBarVisible && mTitleTextView != null) {
			mTitleTextView.setText(mCustomUserID);
		}
	}
}
