/*
 * Builds a chat screen by inflating the im_chatview layout into itself and wiring its controls: a
 * message list, text entry with an emoticon pager, a hold-to-record voice button, a photo picker
 * and a camera. Resource IDs are looked up by name through ResourceHelper and kept in a fixed-slot
 * table that the adapters read. Abstract hooks let a subclass send text and bitmaps, start
 * recordings and refresh on-screen GIFs, and emoticon choices arrive through a main-thread
 * Handler. Attributes are read before init runs. On detaching, the subclass drops its observers
 * while animations and audio stop.
 */
package imsdk.ui.chat;

import am.imsdk.community.parse.GifStorage;
import am.imsdk.model.IMAudioPlayer;
import am.imsdk.model.IMAudioSender;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import imsdk.b.audio.BaseChatAdapter;
import imsdk.common.util.ResourceHelper;
import imsdk.emoticon.EmoticonPager;
import imsdk.emoticon.EmoticonSpanner;
import imsdk.ui.event.listener.ChatEventListener;
import imsdk.views.IMChatView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The chat screen that IMChatView and IMGroupChatView share: title bar, message list, input bar
 * with emoticons, hold-to-talk and photos. The subclass sends through its hooks.
 *
 * A View gets no activity results, so the host Activity forwards them to onActivityResult.
 */
public abstract class BaseChatView extends LinearLayout {
	/**
	 * The picker and the camera are started with these request codes, and onActivityResult matches
	 * results on them.
	 */
	public static final int REQUEST_PICK_IMAGE = 0x4901;
	public static final int REQUEST_TAKE_PHOTO = 0x4902;

	/** What EmoticonPager sends with the chosen code. */
	private static final int MSG_EMOTICON = 5;
	/**
	 * A recording released less than one second after it started is not sent.
	 */
	private static final int MIN_RECORD_MILLIS = 1000;

	/**
	 * Held weakly, so the view does not keep its Activity alive; get() can return null once the
	 * Activity is collected.
	 */
	protected WeakReference<Activity> mActivityReference;
	protected ListView mListView;
	/** The row id table the adapters read by slot; slots 22-31 are unused. */
	protected ArrayList<Integer> mIDs = new ArrayList<Integer>();
	/**
	 * Runs on the main looper: it receives emoticon codes from EmoticonPager and runs the
	 * recording animation and the delayed popup dismissal.
	 */
	protected Handler mHandler;
	protected EmoticonSpanner mGifEmotionUtils;
	protected boolean mTitleBarVisible = true;
	protected TextView mTitleTextView;
	protected boolean mUserNameVisible = true;
	protected boolean mUserMainPhotoVisible = true;
	protected int mUserMainPhotoCornerRadius;
	protected BaseChatAdapter mAdapter;
	protected ChatEventListener mOnChatViewTouchListener;

	/**
	 * The default of 9 applies unless the max_gif_count_in_message attribute overrides it; init
	 * hands the value to EmoticonSpanner.
	 */
	private int mMaxGifCount = 9;
	private View mTitleBar;
	private EditText mEditText;
	private View mVoiceButton;
	private View mEmoticonPanel;
	private View mPlusPanel;
	private EmoticonPager mEmoticonPager;
	private PopupWindow mRecordPopup;
	private View mRecordView;
	/**
	 * The start time measures the recording's length; mRecording gates the move and release
	 * handling and the amplitude loop; mRecordCanceled tracks whether the finger is above the
	 * button.
	 */
	private long mRecordStartMillis;
	private boolean mRecording;
	private boolean mRecordCanceled;
	/**
	 * Counter that the amplitude animation advances every 200 ms.
	 */
	private int mAmpLevel;
	/**
	 * Where the camera was told to save, kept until its result arrives.
	 */
	private Uri mCaptureUri;

	/**
	 * Built from code, so no attributes are read and the field defaults apply.
	 */
	protected BaseChatView(Activity activity) {
		super(activity);
		mActivityReference = new WeakReference<Activity>(activity);
		init();
	}

	protected BaseChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected BaseChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The context must be an Activity; any other context fails this cast.
		mActivityReference = new WeakReference<Activity>((Activity) context);
		// Attributes are read before init, so the title bar flag and the GIF limit are set when
		// the views and EmoticonSpanner are built.
		readAttributes(context, attrs);
		init();
	}

	protected abstract void onSendBitmap(Bitmap bitmap);

	/**
	 * Returns whether the text was taken; only then is the input cleared.
	 */
	protected abstract boolean onSendText(String text);

	/**
	 * Returning false leaves the voice button idle, with no popup.
	 */
	protected abstract boolean onStartRecording();

	/**
	 * Gets the first and last visible list positions once scrolling stops.
	 */
	protected abstract void onUpdateScreenGif(int firstVisible, int lastVisible);

	public abstract void setOnHeadPhotoClickListener(IMChatView.OnHeadPhotoClickListener listener);

	/** The IMChatView attributes, found by name since the SDK has no R of its own. */
	private void readAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}
		// TypedArray indexes follow this order: index 0 is the GIF limit and 4 the corner radius
		// in pixels.
		String[] names = { "max_gif_count_in_message", "title_bar_visible", "user_name_visible",
				"main_photo_visible", "main_photo_corner_radius" };
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			ids[i] = ResourceHelper.getResourceId(context, "attr", names[i]);
		}
		TypedArray a = context.obtainStyledAttributes(attrs, ids);
		mMaxGifCount = a.getInt(0, mMaxGifCount);
		mTitleBarVisible = a.getBoolean(1, mTitleBarVisible);
		mUserNameVisible = a.getBoolean(2, mUserNameVisible);
		mUserMainPhotoVisible = a.getBoolean(3, mUserMainPhotoVisible);
		mUserMainPhotoCornerRadius = a.getDimensionPixelSize(4, mUserMainPhotoCornerRadius);
		// The TypedArray is recycled after its last read.
		a.recycle();
	}

	private int id(String name) {
		return ResourceHelper.getResourceId(getContext(), "id", name);
	}

	private void init() {
		Context context = getContext();
		setOrientation(VERTICAL);
		// Inflates into this view with attachToRoot true, so the layout's views become children
		// and the lookups below find them.
		LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "layout", "im_chatview"), this, true);

		// Slot order is the table's contract: index 0 is the row layout and 1 to 21 are view IDs,
		// in this order.
		String[] slots = { "layout:im_chatview_item_chatting", "chatting_time", "chatting_system",
				"chatting_left_avatar", "chatting_left_status", "chatting_left_name", "chatting_left_content",
				"chatting_left_image_area", "chatting_left_image_percent", "chatting_left_image_progress",
				"chatting_left_image", "chatting_right_avatar", "chatting_right_status", "chatting_right_name",
				"chatting_right_content", "chatting_right_image_area", "chatting_right_image_percent",
				"chatting_right_image_progress", "chatting_right_image", "chatting_sending",
				"chatting_left_row", "chatting_right_row" };
		for (String slot : slots) {
			// A "layout:" prefix marks a layout name, and its seven characters are stripped before
			// the lookup.
			mIDs.add(slot.startsWith("layout:")
					? ResourceHelper.getResourceId(context, "layout", slot.substring(7)) : id(slot));
		}
		for (int i = 22; i < 32; i++) {
			mIDs.add(0);
		}
		// After the ten filler slots, index 32 is the image layout and 33 to 37 follow; adding or
		// reordering names shifts every later slot.
		mIDs.add(ResourceHelper.getResourceId(context, "layout", "im_chatview_image"));
		for (String slot : new String[] { "chatting_notice", "chatting_left_custom", "chatting_right_custom",
				"chatting_left_text_bg", "chatting_right_text_bg" }) {
			mIDs.add(id(slot));
		}

		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Any other message, or a payload that is not a String, is ignored.
				if (msg.what == MSG_EMOTICON && msg.obj instanceof String) {
					onEmoticonChosen((String) msg.obj);
				}
			}
		};
		// Created after readAttributes, so it gets the attribute's GIF limit.
		mGifEmotionUtils = new EmoticonSpanner(mMaxGifCount);
		mOnChatViewTouchListener = new ChatEventListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the panels and the keyboard; returning false lets the
				// list still scroll and take clicks.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hidePanels();
				}
				return false;
			}
		};

		mTitleBar = findViewById(id("imbase_titlebar"));
		mTitleTextView = (TextView) findViewById(id("imbase_titlebar_title"));
		mListView = (ListView) findViewById(id("im_chatview_list"));
		mEditText = (EditText) findViewById(id("im_chatview_edit"));
		mVoiceButton = findViewById(id("im_chatview_voice_btn"));
		mEmoticonPanel = findViewById(id("im_chatview_emoji_panel"));
		mPlusPanel = findViewById(id("im_chatview_plus_panel"));
		mTitleBar.setVisibility(mTitleBarVisible ? VISIBLE : GONE);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// GIF animations stop while the list moves, and the subclass restarts the visible
				// ones when it settles.
				if (scrollState == SCROLL_STATE_IDLE) {
					onUpdateScreenGif(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
				} else {
					mGifEmotionUtils.stopAnimations();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
			}
		});
		mListView.setOnTouchListener(mOnChatViewTouchListener);

		findViewById(id("im_chatview_send_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mEditText.getText().toString();
				// Empty input is ignored, and the text stays if the subclass refuses it.
				if (text.length() > 0 && onSendText(text)) {
					mEditText.setText("");
				}
			}
		});
		findViewById(id("im_chatview_emoji_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is read before hidePanels, because hidePanels would hide the panel
				// first and the toggle would then always show it.
				boolean show = mEmoticonPanel.getVisibility() != VISIBLE;
				hidePanels();
				if (show) {
					showEmoticons();
				}
			}
		});
		findViewById(id("im_chatview_plus_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean show = mPlusPanel.getVisibility() != VISIBLE;
				hidePanels();
				mPlusPanel.setVisibility(show ? VISIBLE : GONE);
			}
		});
		findViewById(id("im_chatview_mode_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between the hold-to-talk button and the text box; the button's
				// background shows the mode a tap would switch to.
				boolean voice = mVoiceButton.getVisibility() != VISIBLE;
				hidePanels();
				mVoiceButton.setVisibility(voice ? VISIBLE : GONE);
				mEditText.setVisibility(voice ? GONE : VISIBLE);
				v.setBackgroundResource(ResourceHelper.getResourceId(getContext(), "drawable", voice
						? "im_chatting_setmode_keyboard_btn_normal" : "im_chatting_setmode_voice_btn_normal"));
			}
		});
		mVoiceButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onVoiceTouch(v, event);
			}
		});
		findViewById(id("im_chatview_pic_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				// The result comes back when the host forwards it to onActivityResult.
				GifStorage.startImagePicker(mActivityReference.get(), REQUEST_PICK_IMAGE);
			}
		});
		findViewById(id("im_chatview_camera_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanels();
				// The capture URI is kept so the photo can be decoded when the result arrives.
				mCaptureUri = GifStorage.createCaptureUri();
				GifStorage.startCamera(mActivityReference.get(), mCaptureUri, REQUEST_TAKE_PHOTO);
			}
		});
	}

	private void showEmoticons() {
		// The pager is built on first use and reused afterwards.
		if (mEmoticonPager == null) {
			mEmoticonPager = new EmoticonPager(mActivityReference.get(),
					(ViewPager) findViewById(id("im_chatview_emoji_pager")),
					findViewById(id("im_chatview_emoji_dots")), mHandler);
		}
		mEmoticonPanel.setVisibility(VISIBLE);
		mEmoticonPager.show();
	}

	private void hidePanels() {
		// The pager is told to hide only when its panel was showing.
		if (mEmoticonPanel.getVisibility() == VISIBLE) {
			mEmoticonPanel.setVisibility(GONE);
			mEmoticonPager.hide();
		}
		mPlusPanel.setVisibility(GONE);
		// Also hides the soft keyboard from the edit box's window.
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	/** A face goes in at the caret as its code; a delete key removes the code or character before it. */
	private void onEmoticonChosen(String code) {
		Editable text = mEditText.getText();
		// A negative selection is clamped to 0, so the edit then happens at the start.
		int caret = Math.max(0, mEditText.getSelectionStart());
		String before = text.toString().substring(0, caret);
		String after = text.toString().substring(caret);
		// For text "ab{x}c" with the caret at 5, before is "ab{x}"; a delete cuts back to the last
		// '{', leaving "abc" with the caret at 2, and without a closing brace it removes one
		// character.
		if (code.startsWith("[DEL")) {
			if (before.length() == 0) {
				return;
			}
			int start = before.length() - 1;
			if (before.endsWith("}") && before.lastIndexOf('{') >= 0) {
				start = before.lastIndexOf('{');
			}
			before = before.substring(0, start);
		} else {
			// The inserted code goes right before the caret.
			before = before + code;
		}
		mGifEmotionUtils.setEmoticonText(mEditText, before + after);
		// The caret lands at the end of the edited prefix, just after an inserted code or at the
		// cut point of a delete.
		mEditText.setSelection(before.length());
	}

	private boolean onVoiceTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down event is consumed even when recording does not start, so the rest of the
			// gesture still comes here.
			if (onStartRecording()) {
				mRecording = true;
				mRecordCanceled = false;
				mRecordStartMillis = System.currentTimeMillis();
				showRecordDialog();
				((TextView) v).setText(ResourceHelper.getResourceId(getContext(), "string", "str_voice_up"));
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mRecording) {
				// Dragging above the button's top edge marks the recording cancelled and dragging
				// back restores it; the popup changes only when the state flips.
				boolean cancel = event.getY() < 0;
				if (cancel != mRecordCanceled) {
					mRecordCanceled = cancel;
					mRecordView.findViewById(id("voice_rcd_hint_rcding")).setVisibility(cancel ? GONE : VISIBLE);
					mRecordView.findViewById(id("voice_rcd_hint_cancel_area")).setVisibility(cancel ? VISIBLE : GONE);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((TextView) v).setText(ResourceHelper.getResourceId(getContext(), "string", "str_voice_press"));
			if (mRecording) {
				mRecording = false;
				boolean tooShort = System.currentTimeMillis() - mRecordStartMillis < MIN_RECORD_MILLIS;
				// The recording is sent only on ACTION_UP, not cancelled and at least one second
				// long; a 700 ms press is discarded.
				boolean send = !mRecordCanceled && !tooShort && event.getAction() == MotionEvent.ACTION_UP;
				// Recording stops either way; the send flag decides whether it goes out, and the
				// current time is passed in seconds.
				IMAudioSender.getInstance().stopRecording(send, 60, new IMAudioSender.OnAudioSenderListener() {
					@Override
					public void onRecordSuccess() {
					}

					@Override
					public void onRecordFailure(String reason) {
					}

					@Override
					public void onSendSuccess() {
					}

					@Override
					public void onSendFailure(String reason) {
					}
				}, System.currentTimeMillis() / 1000);
				// A too-short press shows its hint for half a second before the popup closes, and
				// a cancelled one closes at once.
				if (tooShort && !mRecordCanceled) {
					mRecordView.findViewById(id("voice_rcd_hint_rcding")).setVisibility(GONE);
					mRecordView.findViewById(id("voice_rcd_hint_tooshort")).setVisibility(VISIBLE);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mRecordPopup.dismiss();
						}
					}, 500);
				} else {
					mRecordPopup.dismiss();
				}
			}
			return true;
		default:
			return false;
		}
	}

	private void showRecordDialog() {
		// The popup and its view are inflated once and reused on later presses.
		if (mRecordPopup == null) {
			mRecordView = LayoutInflater.from(getContext()).inflate(
					ResourceHelper.getResourceId(getContext(), "layout", "im_voice_rcd_dialog"), null);
			mRecordPopup = new PopupWindow(mRecordView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// The hints are reset each time, since the last press may have left the cancel or
		// too-short state.
		mRecordView.findViewById(id("voice_rcd_hint_rcding")).setVisibility(VISIBLE);
		mRecordView.findViewById(id("voice_rcd_hint_cancel_area")).setVisibility(GONE);
		mRecordView.findViewById(id("voice_rcd_hint_tooshort")).setVisibility(GONE);
		mRecordPopup.showAtLocation(this, Gravity.CENTER, 0, 0);
		mAmpLevel = 0;
		// Cycles im_amp1 to im_amp7 every 200 ms (level 8 shows im_amp2) and stops rescheduling
		// once mRecording is false.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mRecording) {
					return;
				}
				ImageView amp = (ImageView) mRecordView.findViewById(id("voice_rcd_hint_anim"));
				amp.setImageResource(ResourceHelper.getResourceId(getContext(), "drawable", "im_amp" + (mAmpLevel % 7 + 1)));
				mAmpLevel++;
				mHandler.postDelayed(this, 200);
			}
		});
	}

	/** The host Activity forwards its results here, for the photo picker and the camera. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture sends nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_PICK_IMAGE && data != null && data.getData() != null) {
			// The file path is tried first; if it yields no bitmap, the URI's content stream is
			// decoded instead, and any error there is ignored.
			String path = GifStorage.getPathFromUri(getContext(), data.getData());
			if (path != null && path.length() > 0) {
				bitmap = BitmapFactory.decodeFile(path);
			}
			if (bitmap == null) {
				try {
					InputStream in = getContext().getContentResolver().openInputStream(data.getData());
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
				}
			}
		} else if (requestCode == REQUEST_TAKE_PHOTO && mCaptureUri != null) {
			// Decodes the file the camera wrote at the saved capture URI.
			bitmap = BitmapFactory.decodeFile(mCaptureUri.getPath());
		}
		// Only a decoded bitmap reaches the subclass.
		if (bitmap != null) {
			onSendBitmap(bitmap);
		}
	}

	protected View getViewByPosition(int position, ListView listView) {
		// Converts an adapter position to a child index: with first visible 10, position 12 is
		// child 2, and off-screen positions give null.
		int index = position - listView.getFirstVisiblePosition();
		if (index < 0 || index >= listView.getChildCount()) {
			return null;
		}
		return listView.getChildAt(index);
	}

	public void setTitleBarVisible(boolean titleBarVisible) {
		mTitleBarVisible = titleBarVisible;
		// Keeps the flag and the bar's visibility in step.
		mTitleBar.setVisibility(titleBarVisible ? VISIBLE : GONE);
	}

	/** Called when the view leaves its window: the subclass drops its observers here. */
	protected void onRemoveObservers() {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The subclass drops its observers first, then emoticon work and any playing audio stop,
		// so nothing keeps updating or playing for a detached view.
		onRemoveObservers();
		mGifEmotionUtils.stopAll();
		IMAudioPlayer.getInstance().stop();
	}
}
