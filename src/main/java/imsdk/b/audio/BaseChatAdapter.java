/*
 * Holds the state that the one-to-one and group message lists both build their rows from. The
 * constructor takes the context, emoticon spanner, id table and display flags, and the setters
 * only store listeners and styles in fields for subclasses to read. Voice playback is tracked by
 * one position and its animation, and photos by the loading map and a soft cache.
 */
package imsdk.b.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import imsdk.emoticon.EmoticonSpanner;
import imsdk.ui.event.listener.ChatEventListener;
import imsdk.views.IMChatView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What the one-to-one and the group message lists share: the row id table filled by the chat
 * view, display options, the one playing voice row, and the app's listeners.
 */
public abstract class BaseChatAdapter extends BaseAdapter {
	final Context mContext;
	/** The chat view's id table (see BaseChatView); slot 0 is the row layout, 32 the photo popup. */
	final ArrayList mItemIds;
	final LayoutInflater mInflater;
	final EmoticonSpanner mEmoticonSpanner;
	boolean mSpanFlag = true;
	/**
	 * The ChatEventListener passed in serves as the touch listener for message content.
	 */
	final View.OnTouchListener mContentTouchListener;
	IMChatView.OnHeadPhotoClickListener mAvatarClickListener;
	final boolean mShowNickname;
	final boolean mShowAvatar;
	final int mAvatarCornerRadius;
	/** Rows whose photo is still loading, by message ID. */
	final Map<Long, Integer> mLoadingImagePositions = new HashMap<Long, Integer>();
	/**
	 * 100 dp in pixels; at density 2.0 both are 200.
	 */
	final int DEFAULT_PIC_WIDTH;
	final int DEFAULT_PIC_HEIGHT;

	/**
	 * -1 means no voice row is playing; playingDrawable is that row's animation.
	 */
	int playingPosition = -1;
	AnimationDrawable playingDrawable;

	IMChatView mChatView;
	PopupWindow popupWindow;
	View popupView;

	int mLeftBubbleRes;
	int mRightBubbleRes;
	int mLeftTextColor;
	int mRightTextColor;
	/**
	 * Stays -1 until setSystemMessageStyle is called.
	 */
	int mSysMsgBackgroundRes = -1;
	int mSysMsgTextColor;
	int mTimeBackgroundRes;
	boolean mShowTime = true;
	/**
	 * Soft references let the system drop a bitmap under memory pressure, so an entry can give
	 * back null.
	 */
	final Map<String, SoftReference<Bitmap>> mMainPhotoCache = new HashMap<String, SoftReference<Bitmap>>();
	IMChatView.OnCustomViewInitListener mCustomViewListener;
	IMChatView.OnCustomViewInitListener mNoticeViewListener;
	private IMChatView.OnChatViewSendListener mSendListener;

	BaseChatAdapter(Context context, EmoticonSpanner spanner, ArrayList itemIds, boolean showNickname,
			boolean showAvatar, int avatarCornerRadius, ChatEventListener listener) {
		mContext = context;
		mEmoticonSpanner = spanner;
		mItemIds = itemIds;
		mInflater = LayoutInflater.from(context);
		mShowNickname = showNickname;
		mShowAvatar = showAvatar;
		mAvatarCornerRadius = avatarCornerRadius;
		mContentTouchListener = listener;
		float density = context.getResources().getDisplayMetrics().density;
		DEFAULT_PIC_WIDTH = (int) (100 * density);
		DEFAULT_PIC_HEIGHT = (int) (100 * density);
	}

	/** Scale that fits a photo of w x h into the bubble, never enlarging it. */
	final float getImageScale(int w, int h) {
		// At density 2.0 the limit is 240 px: a 480 x 320 photo gets 0.5, a 100 x 80 photo gets 1
		// because scale is capped, and a zero or negative size gets 1.
		float max = DEFAULT_PIC_WIDTH * 1.2f;
		if (w <= 0 || h <= 0) {
			return 1f;
		}
		return Math.min(1f, max / Math.max(w, h));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnHeadPhotoClickListener(IMChatView.OnHeadPhotoClickListener listener) {
		mAvatarClickListener = listener;
	}

	final IMChatView.OnChatViewSendListener getSendListener() {
		return mSendListener;
	}

	public void setOnChatViewSendListener(IMChatView.OnChatViewSendListener listener) {
		mSendListener = listener;
	}

	public void setCustomViewListener(IMChatView.OnCustomViewInitListener listener) {
		mCustomViewListener = listener;
	}

	public void setNoticeViewListener(IMChatView.OnCustomViewInitListener listener) {
		mNoticeViewListener = listener;
	}

	public void setBubbles(int leftRes, int rightRes) {
		mLeftBubbleRes = leftRes;
		mRightBubbleRes = rightRes;
	}

	public void setTextColors(int leftColor, int rightColor) {
		mLeftTextColor = leftColor;
		mRightTextColor = rightColor;
	}

	public void setSystemMessageStyle(int backgroundRes, int textColor) {
		mSysMsgBackgroundRes = backgroundRes;
		mSysMsgTextColor = textColor;
	}

	public void setTimeStyle(boolean showTime, int backgroundRes) {
		mShowTime = showTime;
		mTimeBackgroundRes = backgroundRes;
	}

	public void setMainPhoto(String key, Bitmap bitmap) {
		// Putting an existing key replaces the earlier bitmap.
		mMainPhotoCache.put(key, new SoftReference<Bitmap>(bitmap));
	}
}
