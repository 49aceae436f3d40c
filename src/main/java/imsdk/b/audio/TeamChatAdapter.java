/*
 * Binds a group's message history to the rows of a team chat list. The constructor loads the
 * history for the group ID, and getCount and getItem read it in reverse order. getView decides
 * whether to show a timestamp by comparing each message with its neighbour, registers a
 * SendStatusObserver for messages this user sent, and hands off to bindTeamMsg. bindTeamMsg picks
 * the system, received or sent layout and calls bindMessageContent for text, audio or photo
 * content. The audio playback state, playingPosition and playingDrawable, is shared with
 * TeamAudioClickListener.
 */
package imsdk.b.audio;

import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTNotificationCenter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import imsdk.emoticon.EmoticonSpanner;
import imsdk.common.util.ResourceHelper;
import imsdk.common.util.TimeFormatter;
import imsdk.common.util.ViewHelper;
import imsdk.data.IMMyself;
import imsdk.data.mainphoto.IMSDKMainPhoto;
import imsdk.ui.event.listener.ChatEventListener;
import imsdk.b.imageloader.ImageCache;
import imsdk.views.IMCustomLView;
import imsdk.views.IMCustomRView;
import imsdk.views.RoundedImageView;

import java.util.ArrayList;

/**
 * Row views are found through mItemIds, which holds resource IDs in fixed slots; this class reads
 * slots 0 to 21 and 33 to 37.
 */
public final class TeamChatAdapter extends BaseChatAdapter {
	/**
	 * Set by loadGroupHistory together with history.
	 */
	private String groupId;
	/**
	 * Every count and item lookup reads from this history; loadGroupHistory replaces it as a
	 * whole.
	 */
	private IMTeamChatMsgHistory history;
	
	public TeamChatAdapter(Context context, EmoticonSpanner emoticonSpanner,
			ArrayList resourceIds, boolean showNickname, boolean showAvatar, int avatarCornerRadius, ChatEventListener listener,
			String groupId) {
		super(context, emoticonSpanner, resourceIds, showNickname, showAvatar, avatarCornerRadius, listener);
		// getCount and getView dereference history, so it has to be loaded before the list asks
		// for rows.
		loadGroupHistory(groupId);
	}
	
	/**
	 * bind群聊消息
	 * 
	 * @param position		列表位置
	 * @param convertView	列表项单元View
	 * @param teamMsg		群聊消息
	 */
	final void bindTeamMsg(int position, View convertView, IMTeamMsg teamMsg) {
		// Indexes into mItemIds are fixed slots; their order must match how the list was
		// filled.
		final TextView tvTime = (TextView)ViewHelper.findView(convertView, (Integer)mItemIds.get(1));
		final TextView tvServerMsg = (TextView)ViewHelper.findView(convertView, (Integer)mItemIds.get(2));
		final ImageView imgHeaderRight = (ImageView)ViewHelper.findView(convertView, (Integer)mItemIds.get(3));
		final ImageView imgReSendRight = (ImageView)ViewHelper.findView(convertView, (Integer)mItemIds.get(4));
		final TextView tvNameRight = (TextView)ViewHelper.findView(convertView, (Integer)mItemIds.get(5));
		final TextView tvContentRight = (TextView)ViewHelper.findView(convertView, (Integer)mItemIds.get(6));
		final View imgImageContianerRight = ViewHelper.findView(convertView, (Integer)mItemIds.get(7));
		final TextView tvProgressRight = (TextView)ViewHelper.findView(convertView, (Integer)mItemIds.get(8));
		final View viewProgressRightContianer = ViewHelper.findView(convertView, (Integer)mItemIds.get(9));
		final ImageView imgContentRight = (ImageView)ViewHelper.findView(convertView, (Integer)mItemIds.get(10));
		
		final ImageView imgHeaderLeft = (ImageView)ViewHelper.findView(convertView, (Integer)mItemIds.get(11));
		final ImageView imgReSendLeft = (ImageView)ViewHelper.findView(convertView, (Integer)mItemIds.get(12));
		final TextView tvNameLeft = (TextView)ViewHelper.findView(convertView, (Integer)mItemIds.get(13));
		final TextView tvContentLeft = (TextView)ViewHelper.findView(convertView, (Integer)mItemIds.get(14));
		final View imgImageContianerLeft = ViewHelper.findView(convertView, (Integer)mItemIds.get(15));
		final TextView tvProgressLeft = (TextView)ViewHelper.findView(convertView, (Integer)mItemIds.get(16));
		final View viewProgressLeftContianer = ViewHelper.findView(convertView, (Integer)mItemIds.get(17));
		final ImageView imgContentLeft = (ImageView)ViewHelper.findView(convertView, (Integer)mItemIds.get(18));
		
		// Slot 19 is skipped here because bindMessageContent looks it up itself.
		final View viewArrowLeft = ViewHelper.findView(convertView, (Integer) mItemIds.get(20));
		final View viewArrowRight = ViewHelper.findView(convertView, (Integer) mItemIds.get(21));
		// Slot 34 is the custom view used for received messages and slot 35 the one for sent
		// messages; slot 33 is only ever hidden.
		final IMCustomLView imcustomLView = (IMCustomLView) ViewHelper.findView(convertView, (Integer) mItemIds.get(33));
		final IMCustomRView imcustomLRight = (IMCustomRView) ViewHelper.findView(convertView, (Integer) mItemIds.get(34));
		final IMCustomRView imcustomLLeft = (IMCustomRView) ViewHelper.findView(convertView, (Integer) mItemIds.get(35));
		// leftAudio (slot 36) is passed for received messages and rightAudio (slot 37) for sent
		// ones.
		final LinearLayout leftAudio = (LinearLayout) ViewHelper.findView(convertView, (Integer) mItemIds.get(36));
		final LinearLayout rightAudio = (LinearLayout) ViewHelper.findView(convertView, (Integer) mItemIds.get(37));
		
		// These start hidden on every bind because the row may be recycled from a different
		// message.
		tvTime.setVisibility(View.GONE);
		tvServerMsg.setVisibility(View.GONE);
		imcustomLView.setVisibility(View.GONE);

		// System messages show only their content in the server-message view, with both arrows
		// hidden, and skip content, name, avatar and time binding.
		if (teamMsg.mTeamMsgType == IMTeamMsg.TeamMsgType.System) {
			viewArrowLeft.setVisibility(View.GONE);
			viewArrowRight.setVisibility(View.GONE);
			
			tvServerMsg.setText(teamMsg.mContent);
			tvServerMsg.setVisibility(View.VISIBLE);
		} else {
			int status = teamMsg.mStatus;
			// Received messages bind through the Right-named views (slots 3 to 10 and 34) and show
			// the left arrow; sent messages use the Left-named views and the right arrow.
			if (teamMsg.mIsRecv) {
				viewArrowRight.setVisibility(View.GONE);
				viewArrowLeft.setVisibility(View.VISIBLE);

				bindMessageContent(position, tvContentRight, leftAudio, imgImageContianerRight, imcustomLRight, imgContentRight, tvProgressRight, viewProgressRightContianer, imgReSendRight, teamMsg, status, convertView);
				// Both name views follow mShowNickname, but only the one on the message's side
				// gets the sender's custom user ID as its text.
				if (mShowNickname) {
					tvNameRight.setVisibility(View.VISIBLE);
					tvNameLeft.setVisibility(View.VISIBLE);
					tvNameRight.setText(teamMsg.mFromCustomUserID);
				} else {
					tvNameRight.setVisibility(View.GONE);
					tvNameLeft.setVisibility(View.GONE);
				}
				if (mShowAvatar) {
					imgHeaderRight.setVisibility(View.VISIBLE);
					// Avatar loading and click binding happen only when the header is a
					// RoundedImageView; the sender's main photo is requested at 80 by 80.
					if (imgHeaderRight instanceof RoundedImageView) {
						final RoundedImageView roundedHeaderRight = (RoundedImageView)imgHeaderRight;
						roundedHeaderRight.setCornerRadius(mAvatarCornerRadius);
						//头像
						ImageCache.getInstance(mContext).loadImage(roundedHeaderRight, IMSDKMainPhoto.getFileID(teamMsg.mFromCustomUserID), 80, 80);
						bindAvatar(roundedHeaderRight, teamMsg);
					}
				} else {
					imgHeaderRight.setVisibility(View.GONE);
				}
				// getView sets showMsgTime before this call. The time shown is the server send
				// time, or the client send time when the server time is 0.
				if (teamMsg.showMsgTime) {
					if (teamMsg != null) {
						if (teamMsg.getGroupChatMessage() != null) {
							long showTime = teamMsg.getGroupChatMessage().getServerSendTime() == 0 ? teamMsg.getGroupChatMessage().getClientSendTime() : teamMsg.getGroupChatMessage().getServerSendTime();
							tvTime.setVisibility(View.VISIBLE);
							tvTime.setText(TimeFormatter.format(showTime));
						} else {
							tvTime.setVisibility(View.GONE);
						}
					}
				} else {
					tvTime.setVisibility(View.GONE);
				}
			} else {
				viewArrowLeft.setVisibility(View.GONE);
				viewArrowRight.setVisibility(View.VISIBLE);
				
				// The sent-side views mirror the received branch above.
				bindMessageContent(position, tvContentLeft, rightAudio, imgImageContianerLeft, imcustomLLeft, imgContentLeft, tvProgressLeft, viewProgressLeftContianer, imgReSendLeft, teamMsg, status, convertView);
				
				if (mShowNickname) {
					tvNameRight.setVisibility(View.VISIBLE);
					tvNameLeft.setVisibility(View.VISIBLE);
					tvNameLeft.setText(teamMsg.mFromCustomUserID);
				} else {
					tvNameRight.setVisibility(View.GONE);
					tvNameLeft.setVisibility(View.GONE);
				}
				if (mShowAvatar) {
					imgHeaderLeft.setVisibility(View.VISIBLE);
					// Sent rows load the current user's own main photo, while the click listener
					// still reports teamMsg's sender.
					if (imgHeaderLeft instanceof RoundedImageView) {
						final RoundedImageView roundedHeaderLeft = (RoundedImageView)imgHeaderLeft;
						roundedHeaderLeft.setCornerRadius(mAvatarCornerRadius);
						//头像
						ImageCache.getInstance(mContext).loadImage(roundedHeaderLeft, IMSDKMainPhoto.getFileID(IMMyself.getCustomUserID()), 80, 80);
						bindAvatar(roundedHeaderLeft, teamMsg);
					}
				} else {
					imgHeaderLeft.setVisibility(View.GONE);
				}
				
				if (teamMsg.showMsgTime) {
					if (teamMsg != null) {
						if (teamMsg.getGroupChatMessage() != null) {
							long showTime = teamMsg.getGroupChatMessage().getServerSendTime() == 0 ? teamMsg.getGroupChatMessage().getClientSendTime() : teamMsg.getGroupChatMessage().getServerSendTime();
							tvTime.setVisibility(View.VISIBLE);
							tvTime.setText(TimeFormatter.format(showTime));
						} else {
							tvTime.setVisibility(View.GONE);
						}
					}
				} else {
					tvTime.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 按发送状态更新进度及重发图标
	 */
	private void updateSendStatus(int position, TextView tvProgress, int percent, View viewProgressContainer, ImageView resend, int status, View progress) {
		// Only statuses 1, -1 and 0 change anything. Status 1 shows the progress text as 100% over
		// its container. Status -1 shows the resend icon tagged with the row position and hides
		// the progress view. Status 0 hides the progress text and its container.
		if (status == 1) {
			tvProgress.setVisibility(View.VISIBLE);
			viewProgressContainer.setVisibility(View.VISIBLE);
			tvProgress.setText("100" + "%");
		} else if (status == -1) {
			tvProgress.setVisibility(View.GONE);
			viewProgressContainer.setVisibility(View.GONE);
			resend.setVisibility(View.VISIBLE);
			resend.setTag(position);
			resend.setImageResource(ResourceHelper.getResourceId(mContext, "drawable", "im_btn_style_resend"));
			progress.setVisibility(View.INVISIBLE);
		} else if (status == 0) {
			tvProgress.setVisibility(View.GONE);
			viewProgressContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * bind文本，声音，图像消息内容
	 * 
	 * @param position 	列表位置
	 * @param tvContent	文本框
	 * @param LLAudio	声音Layout
	 * @param RLImage	图片Layout
	 * @param customView	自定义消息view
	 * @param imgImage 	图片view
	 * @param tvProgress 发送进度
	 * @param viewProgressContainer 图片发送进度背景
	 * @param imgReSend	发送状态
	 * @param teamMsg	群聊消息
	 * @param status	消息状态
	 * @param convertView	列表项单元View
	 */
	private void bindMessageContent(int position, TextView tvContent, LinearLayout LLAudio, View RLImage, IMCustomRView customView, ImageView imgImage, final TextView tvProgress, final View viewProgressContainer, final ImageView imgReSend, final IMTeamMsg teamMsg, final int status, View convertView) {
		// A null mContent is handled only in the Normal case.
		String content = teamMsg.mContent;
		
		// Every view this method may show is reset first, because a recycled row keeps the
		// visibility, tags and listeners of the message it showed last.
		tvContent.setOnTouchListener(null);
		tvContent.setTag(null);
		tvContent.setVisibility(View.GONE);
		tvContent.setOnClickListener(null);
		LLAudio.setVisibility(View.GONE);
		RLImage.setVisibility(View.GONE);
		customView.setVisibility(View.GONE);
		imgImage.setTag(null);
		imgReSend.setTag(null);
		imgReSend.setVisibility(View.INVISIBLE);
		imgReSend.setOnClickListener(null);
		
		// mItemIds slot 19 is the row's send-progress indicator, shown only for successful
		// messages this user sent.
		final View progress = ViewHelper.findView(convertView, (Integer)mItemIds.get(19));
		progress.setVisibility(View.INVISIBLE);
		
		// For a failed send, the resend icon is tagged with the list position.
		if (status == -1) {// 发送失败
			imgReSend.setVisibility(View.VISIBLE);
			imgReSend.setTag(position);
			imgReSend.setImageResource(ResourceHelper.getResourceId(mContext, "drawable", "im_btn_style_resend"));
			progress.setVisibility(View.INVISIBLE);
		} else if (status == 1) {
			// Status 1 shows the progress view only for messages this user sent.
			if (!teamMsg.mIsRecv) {
				// 发送成功,自身发送的消息
				//显示：进度部分也要显示
				progress.setVisibility(View.VISIBLE);
			}
		}
		
		View contentLayout;
		View audioLayout;
		// Received messages use the left-named layouts and sent messages the right-named ones, the
		// reverse of the naming of the mItemIds views passed in.
		if(teamMsg.mIsRecv){
			// These views are looked up by resource name rather than through mItemIds.
			contentLayout = ViewHelper.findView(convertView, ResourceHelper.getResourceId(mContext, "id", "left_content_p"));
			audioLayout = ViewHelper.findView(convertView, ResourceHelper.getResourceId(mContext, "id", "chatting_item_left_audio"));
		}else{
			contentLayout = ViewHelper.findView(convertView, ResourceHelper.getResourceId(mContext, "id", "right_content_p"));
			audioLayout = ViewHelper.findView(convertView, ResourceHelper.getResourceId(mContext, "id", "chatting_item_right_audio"));
		}

		// The click listener is cleared and the audio view hidden here, so that only the Audio
		// case turns them back on.
		contentLayout.setOnClickListener(null);
		audioLayout.setVisibility(View.GONE);
		
		switch (teamMsg.mTeamMsgType) {
		// 普通消息
		case Normal:
			// Text goes through the emoticon spanner and gets mContentTouchListener; null content
			// becomes empty but visible text.
			LLAudio.setVisibility(View.VISIBLE);
			if(content != null){
				mEmoticonSpanner.setEmoticonText(tvContent, content, mSpanFlag);
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				tvContent.setOnTouchListener(mContentTouchListener);
			}else{
				tvContent.setText("");
				tvContent.setVisibility(View.VISIBLE);
			}
			break;
		case Audio:
			// The duration is shown in seconds followed by a double quote; for example, 7 shows as
			// 7".
			long seconds = teamMsg.getAudioDuration();
			LLAudio.setVisibility(View.VISIBLE);
			tvContent.setVisibility(View.VISIBLE);
			tvContent.setText("");
			tvContent.setText(seconds + "\"");
			
			audioLayout.setVisibility(View.VISIBLE);
			
			// The audio view's background must be an AnimationDrawable, or this cast throws.
			final AnimationDrawable drawable = (AnimationDrawable)audioLayout.getBackground();
			// Only the row at playingPosition keeps animating after a rebind. Any other recycled
			// row that was animating is stopped and reset to frame 0.
			if (-1 != playingPosition && position == playingPosition) {
				drawable.start();
			} else {
				if (drawable.isRunning()) {
					drawable.stop();
					drawable.selectDrawable(0);
				}
			}
			// One listener serves both the content area and the duration text.
			TeamAudioClickListener audioClickListener = new TeamAudioClickListener(this, position, drawable, teamMsg);
			contentLayout.setOnClickListener(audioClickListener);
			tvContent.setOnClickListener(audioClickListener);
			break;
		case Photo:
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(teamMsg.getFileID());
			
			RLImage.setVisibility(View.VISIBLE);
			// Until the bitmap loads, the message ID is mapped to this position in
			// mLoadingImagePositions, and a default image at DEFAULT_PIC_WIDTH by
			// DEFAULT_PIC_HEIGHT holds its place.
			if (photo.getBitmap() == null) {// 图片尚未加载
				//记录消息所在列表位置
				mLoadingImagePositions.put(teamMsg.mMsgID, position);
				RelativeLayout.LayoutParams paramFrame = (RelativeLayout.LayoutParams)imgImage.getLayoutParams();
				paramFrame.width = DEFAULT_PIC_WIDTH;
				paramFrame.height = DEFAULT_PIC_HEIGHT;
				imgImage.setLayoutParams(paramFrame);
				imgImage.setImageResource(ResourceHelper.getResourceId(mContext, "drawable", "im_imsdk_default"));
			} else {
				RelativeLayout.LayoutParams paramFrame = (RelativeLayout.LayoutParams)imgImage.getLayoutParams();
				int width = photo.getWidth();
				int height = photo.getHeight();
				// Both sides are scaled by one factor, which keeps the aspect ratio: 400 by 300 at
				// a scale of 0.5 becomes 200 by 150, and the thumbnail is requested at that size.
				float scale = getImageScale(width, height);
				width = (int)(width*scale);
				height = (int)(height*scale);
				paramFrame.width = width;
				paramFrame.height = height;
				imgImage.setLayoutParams(paramFrame);
				imgImage.setImageBitmap(IMImagesMgr.getInstance().getThumbnail(teamMsg.getFileID(), width, height).getBitmap());
				
				// The send-status views change only for photos whose bitmap has already loaded.
				updateSendStatus(position, tvProgress, 100, viewProgressContainer, imgReSend, status, progress);
			}
			break;
		// Any other type is logged, and all content views stay hidden.
		default:
			Log.e("im", "teamMsg.mTeamMsgType="+teamMsg.mTeamMsgType);
			break;
		}
	}
	
	/**
	 * 绑定头像点击监听器
	 */
	private void bindAvatar(RoundedImageView avatarView, IMTeamMsg teamMsg) {
		// Each bind sets a new listener, replacing the one the recycled avatar view had.
		avatarView.setOnClickListener(new TeamAvatarClickListener(this, teamMsg));
	}

	/**
	 * This does not notify the list, so rows change only when the list next asks for them.
	 */
	public final void loadGroupHistory(String groupId) {
		this.groupId = groupId;
		history = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistoryByGroupID(groupId);
	}

	@Override
	public final int getCount() {
		return history.getCount();
	}

	@Override
	public final Object getItem(int position) {
		// The index is reversed: with 5 messages, position 0 reads index 4 and position 4 reads
		// index 0.
		return history.getTeamMsg(history.getCount() -1 -position);
	}

	@Override
	public final long getItemId(int position) {
		// The ID is the list position itself, so it moves with the message when the history grows.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; a new one is inflated from slot 0 only when none is passed in.
		if (convertView == null) {
			convertView = mInflater.inflate(((Integer)mItemIds.get(0)).intValue(), null);
		}
		
		if (convertView == null) {
			Log.e("im", "convertView == null");
			return null;
		}
		
		// This uses the same reversed mapping as getItem.
		IMTeamMsg lastTeamMsg = history.getTeamMsg(history.getCount() -1 -position);
		IMTeamMsg preTeamMsg = null;
		// This holds only for position greater than 0. With 5 messages, position 2 binds index 2
		// and compares it with index 3, while position 0 has no earlier message.
		if (history.getCount() - position < history.getCount()) {
			// The previous message is the older one shown above this row, at index count - position.
			preTeamMsg = history.getTeamMsg(history.getCount() -position);
		}
		if(preTeamMsg != null){
			// If either message lacks its group chat message, showMsgTime keeps whatever value it
			// had before.
			if (lastTeamMsg != null && lastTeamMsg.getGroupChatMessage() != null && preTeamMsg.getGroupChatMessage() != null) {//防空
				// Each time is the server send time, falling back to the client send time when the
				// server time is 0.
				long _preTime = preTeamMsg.getGroupChatMessage().getServerSendTime()==0 ? preTeamMsg.getGroupChatMessage().getClientSendTime() : preTeamMsg.getGroupChatMessage().getServerSendTime();
				long _lastTime = lastTeamMsg.getGroupChatMessage().getServerSendTime()==0 ? lastTeamMsg.getGroupChatMessage().getClientSendTime() : lastTeamMsg.getGroupChatMessage().getServerSendTime();
				// With a previous time of 1000, a current time of 1121 shows the timestamp and
				// 1120 hides it; a zero on either side hides it.
				if(0 != _preTime && 0 != _lastTime && _lastTime > 120 + _preTime){//间隔超过120才显示时间
					lastTeamMsg.showMsgTime = true;
				}else{
					lastTeamMsg.showMsgTime = false;
				}
			}
		}else{
			// The row at position 0 always shows its time.
			lastTeamMsg.showMsgTime = true;
		}
		
		// Only messages this user sent watch for send-status changes.
		if (!lastTeamMsg.mIsRecv) {
			// Existing observers for this key are dropped first, so a recycled row keeps one
			// observer, bound to this position and view.
			DTNotificationCenter.getInstance().removeObservers(lastTeamMsg.getSendStatusChangedNotificationKey());
			DTNotificationCenter.getInstance().addObserver(lastTeamMsg.getSendStatusChangedNotificationKey(), new SendStatusObserver(this, position, convertView, lastTeamMsg));
		}
		// The row is bound only after showMsgTime is decided, since bindTeamMsg reads it.
		bindTeamMsg(position, convertView, lastTeamMsg);
		
		return convertView;
	}
}
