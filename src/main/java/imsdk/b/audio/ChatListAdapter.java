/*
 * Binds one user's chat history to list rows. getView picks the message for a row, decides whether
 * its time is shown, subscribes sent messages to send-status notifications and then calls
 * bindItemView. bindItemView looks up the row's views through the IDs in mItemIds and shows either
 * a system line, a notice, or a left or right message row with nickname, avatar and time. For
 * message rows, bindMessageContent first resets every reused view and then fills in the text,
 * audio, photo or custom part by type. Resend, audio, image and avatar taps go to small listener
 * classes that hold this adapter. The history is looked up by custom user ID in the constructor
 * and again in setChatUser, and getCount, getItem and getView all read it.
 */
package imsdk.b.audio;

import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImageThumbnail;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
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
import imsdk.b.imageloader.ImageCache;
import imsdk.ui.event.listener.ChatEventListener;
import imsdk.views.IMChatView;
import imsdk.views.IMCustomLView;
import imsdk.views.IMCustomRView;
import imsdk.views.RoundedImageView;

import java.util.ArrayList;

/**
 * List adapter for one user's chat; the history is newest-first, so rows reverse its index and show
 * the oldest first, and each row is bound as a system line, a notice, or a left (received) or right
 * (sent) bubble.
 */
public final class ChatListAdapter extends BaseChatAdapter {
	
	/**
	 * Set by loadChatHistory from the histories manager; getCount, getItem and getView dereference
	 * it, so it has to be set before the list asks for rows.
	 */
	private IMUserChatMsgHistory mUserChatMsgHistory;
	/**
	 * Also read by ResendClickListener to find the history that a failed message is removed from.
	 */
	String customUserID;//该ChatListAdapter是与哪个用户的聊天
	
	public ChatListAdapter(IMChatView imChatView,Context context,
			EmoticonSpanner spanner,ArrayList itemIds,boolean showNickname,boolean showAvatar,int avatarCornerRadius,ChatEventListener listener,String customUserID) {
		super(context,spanner,itemIds,showNickname,showAvatar,avatarCornerRadius,listener);
		
		// On an illegal ID the constructor logs and returns before storing the chat view or the
		// ID, and before loading any history.
		if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
			Log.e("im", "!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID="+customUserID);
			return;
		}
		
		mChatView = imChatView;
		this.customUserID=customUserID;
		loadChatHistory(this.customUserID);
	}
	
	/**
	 * @Title: bindSendStatus 
	 * @Description: 绑定显示发送进度和发送状态
	 */
	private void bindSendStatus(int position,TextView percentText,int percentWidth,
			View seekBar,ImageView resendImage,int status,View unReadStatus)
	{
		// Status 1 shows "100%" with the progress bar. Status -1 hides the progress and shows the
		// resend image, tagged with the row position. Status 0 hides the progress. Any other value
		// leaves the views unchanged. Only the photo branch calls this, and only after a thumbnail
		// is set.
		if(status==1){
			//发送成功
			percentText.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
			percentText.setText(String.valueOf(100)+"%");
		}else if(status==-1){
			//发送失败
			percentText.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
			resendImage.setVisibility(View.VISIBLE);
			resendImage.setTag(position);
			resendImage.setImageResource(ResourceHelper.getResourceId(mContext, "drawable", "im_btn_style_resend"));
			unReadStatus.setVisibility(View.INVISIBLE);
		}else if(status==0){
			//发送中
			percentText.setVisibility(View.GONE);
			seekBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @Title: bindMessageContent 
	 * @Description: 绑定具体的消息主体，如文本、图片、语音等
	 */
	private void bindMessageContent(int position,TextView contentText,LinearLayout textBackground,
			RelativeLayout imageBackground,IMCustomRView customView,ImageView imageView,TextView percentText,
			View seekBar,ImageView resendImage,IMUserMsg userMsg,int status,View convertView)
	{
		String content=userMsg.mContent;
		//避免消息之间串行使用
		contentText.setOnTouchListener(null);
		contentText.setTag(null);
		
		contentText.setVisibility(View.GONE);
		contentText.setOnClickListener(null);
		textBackground.setVisibility(View.GONE);
		imageBackground.setVisibility(View.GONE);
		customView.setVisibility(View.GONE);
		
		imageView.setTag(null);
		
		resendImage.setTag(null);
		resendImage.setVisibility(View.INVISIBLE);
		resendImage.setOnClickListener(null);
		
		// Index 19 of mItemIds is the unread marker. It starts hidden and is shown only for a sent
		// message with status 1.
		View unReadStatus = ViewHelper.findView(convertView, (Integer)mItemIds.get(19));
		unReadStatus.setVisibility(View.INVISIBLE);
		
		if (status == -1) {
			//发送失败，显示重发按钮
			resendImage.setVisibility(View.VISIBLE);
			resendImage.setTag(position);
			resendImage.setImageResource(ResourceHelper.getResourceId(mContext, "drawable", "im_btn_style_resend"));
			// A new listener holds this adapter and the message; tapping it removes the failed
			// copy and sends the content again.
			resendImage.setOnClickListener(new ResendClickListener(this,userMsg));
			unReadStatus.setVisibility(View.INVISIBLE);
		} else if (status == 1) {
			if(!userMsg.mIsRecv){
				unReadStatus.setVisibility(View.VISIBLE);
			}
		}
		
		//设置消息气泡的背景
		if(userMsg.mIsRecv){
			// A bubble resource or text colour of 0 means none was configured, so the layout's own
			// background or colour stays.
			if(mLeftBubbleRes!=0){
				textBackground.setBackgroundResource(mLeftBubbleRes);
				imageBackground.setBackgroundResource(mLeftBubbleRes);
				customView.setBackgroundResource(mLeftBubbleRes);
			}
		}else{
			if(mRightBubbleRes!=0){
				textBackground.setBackgroundResource(mRightBubbleRes);
				imageBackground.setBackgroundResource(mRightBubbleRes);
				customView.setBackgroundResource(mRightBubbleRes);
			}
		}
		
		//设置消息文本颜色
		if(userMsg.mIsRecv){
			if(mLeftTextColor!=0){
				contentText.setTextColor(mLeftTextColor);
			}
		}else{
			if(mRightTextColor!=0){
				contentText.setTextColor(mRightTextColor);
			}
		}
		
		View leftContent=null;
		View rightContent=null;
		// Only the container on this message's side is looked up, so at most one of leftContent
		// and rightContent is non-null, and only that one gets a click listener below.
		if(userMsg.mIsRecv){
			leftContent = ViewHelper.findView(convertView, ResourceHelper.getResourceId(mContext, "id", "left_content_p"));
		}else{
			rightContent = ViewHelper.findView(convertView,ResourceHelper.getResourceId(mContext, "id", "right_content_p"));
		}
		
		//注销点击事件
		if(leftContent!=null){
			leftContent.setOnClickListener(null);
		}else if(rightContent!=null){
			rightContent.setOnClickListener(null);
		}
		
		View audio = null;
		if(userMsg.mIsRecv){
			audio=ViewHelper.findView(convertView, ResourceHelper.getResourceId(mContext, "id", "chatting_item_left_audio"));
		}else{
			audio=ViewHelper.findView(convertView, ResourceHelper.getResourceId(mContext, "id", "chatting_item_right_audio"));
		}
		// The audio icon is hidden for every type and shown again only in the Audio branch.
		audio.setVisibility(View.GONE);
		
		//根据消息类型绑定不同的数据
		switch (userMsg.mUserMsgType) {
		case Normal:
			textBackground.setVisibility(View.VISIBLE);
			// Text goes through the emoticon spanner with mSpanFlag. A null content still shows
			// the bubble, with empty text and no touch listener.
			if (content != null) {
				mEmoticonSpanner.setEmoticonText(contentText,content, mSpanFlag);
				contentText.setVisibility(View.VISIBLE);
				contentText.setCompoundDrawablesWithIntrinsicBounds(null, null, null,null);
				contentText.setOnTouchListener(mContentTouchListener);
			}else {
				contentText.setText("");
				contentText.setVisibility(View.VISIBLE);
			}
			break;
		case Audio:
			{
				long audioDuration = userMsg.getAudioDuration();
				textBackground.setVisibility(View.VISIBLE);
				
				contentText.setVisibility(View.VISIBLE);
				contentText.setText("");
				
				// The duration is followed by a double quote, so a duration of 12 shows as 12".
				contentText.setText(new StringBuilder().append(audioDuration).append("\"").toString());
				
				audio.setVisibility(View.VISIBLE);
				
				// The audio view's background must be an AnimationDrawable or this cast throws. A
				// recycled row may still be animating for another message, so the animation is
				// stopped and reset to frame 0.
				AnimationDrawable animation=(AnimationDrawable) audio.getBackground();
				if(animation.isRunning()){
					animation.stop();
					animation.selectDrawable(0);
				}
				
				// The same listener, holding the position, the animation and the message, goes on
				// the side container and on the text, so a tap on either reaches it.
				AudioClickListener aClickListener = new AudioClickListener(this,position,animation,userMsg);
				if(leftContent!=null){
					//语音消息
					leftContent.setOnClickListener(aClickListener);
				}else if(rightContent!=null){
					//语音消息
					rightContent.setOnClickListener(aClickListener);
				}
				
				contentText.setOnClickListener(aClickListener);
				break;
			}
		case Photo:{
			String fileID=userMsg.getFileID();
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(fileID);
			
			imageBackground.setVisibility(View.VISIBLE);
			// A photo without a bitmap shows the default image at DEFAULT_PIC_WIDTH by
			// DEFAULT_PIC_HEIGHT. Its message ID is mapped to this position in
			// mLoadingImagePositions, which marks the row as waiting for the image.
			if (photo.getBitmap() == null){
				mLoadingImagePositions.put(userMsg.mMsgID, position);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				lp.width = DEFAULT_PIC_WIDTH;
				lp.height = DEFAULT_PIC_HEIGHT;
				imageView.setLayoutParams(lp);
				imageView.setImageResource(ResourceHelper.getResourceId(mContext, "drawable", "im_imsdk_default"));
			} else {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				int width = photo.getWidth();
				int height = photo.getHeight();
				// The view size is the photo size times getImageScale, truncated to int. For
				// example, a 400 by 300 photo with scale 0.5 gives 200 by 150, and the thumbnail
				// is requested at that size.
				float scale = getImageScale(width, height);
				int viewWidth = (int) (width * scale);
				int viewHeight = (int) (height * scale);
				lp.width = viewWidth;
				lp.height = viewHeight;
				imageView.setLayoutParams(lp);
				
				IMImageThumbnail thumb = IMImagesMgr.getInstance().getThumbnail(fileID, viewWidth , viewHeight);
				if(thumb != null && thumb.getBitmap() != null){
					imageView.setImageBitmap(thumb.getBitmap());
					// Progress and resend state are bound only when the thumbnail is shown; on the
					// placeholder paths they stay as reset above.
					bindSendStatus(position, percentText, status, seekBar, resendImage, status,unReadStatus);
				}else{
					//缩略图不存在或者不能加载
					mLoadingImagePositions.put(userMsg.mMsgID, position);
					// Falls back to the same placeholder and waiting entry as a photo with no
					// bitmap.
					RelativeLayout.LayoutParams lpDefault = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
					lpDefault.width = DEFAULT_PIC_WIDTH;
					lpDefault.height = DEFAULT_PIC_HEIGHT;
					imageView.setLayoutParams(lpDefault);
					imageView.setImageResource(ResourceHelper.getResourceId(mContext, "drawable", "im_imsdk_default"));
				}
				
			}
			// The image click listener is attached in every photo case, with the photo object,
			// even while the placeholder is showing.
			imageView.setOnClickListener(new ImageClickListener(this,photo));
		}
			break;
		case CustomViewText:
			customView.setVisibility(View.VISIBLE);
			// Without mCustomViewListener the custom view is shown empty, with only its bubble
			// background.
			if (mCustomViewListener!=null) {
				mCustomViewListener.onInitView(customView, userMsg.mContent, userMsg.mIsRecv);
			}
			break;
			
		default:
			// For any other type every content view stays hidden as reset above; the type is only
			// logged.
			Log.e("imsdk", "userMsg.mUserMsgType="+userMsg.mUserMsgType);
			break;
		}
	}
	
	private void bindAvatarClick(RoundedImageView headImage,IMUserMsg userMsg){
		// A new listener is created on each bind, replacing the one left by the message this
		// recycled avatar showed before.
		headImage.setOnClickListener(new AvatarClickListener(this,userMsg));
	}
	
	private void loadChatHistory(String customUserID){
		
		// Replaces any earlier history. A null result is only logged and stays in the field.
		mUserChatMsgHistory=IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(customUserID);
		
		if(mUserChatMsgHistory==null){
			Log.e("im", "mUserChatMsgHistory == null");
		}
	}
	
	protected final void bindItemView(int position, View convertView, IMUserMsg userMsg) {
		// mItemIds holds the row layout at index 0 and view IDs at indices 1 to 21 and 33 to 37.
		// Each is cast to Integer, so those slots must hold Integers.
		TextView chatListItemTime=(TextView) ViewHelper.findView(convertView, (Integer)mItemIds.get(1));
		TextView chatListItemSysMessage=(TextView) ViewHelper.findView(convertView, (Integer)mItemIds.get(2));
		RoundedImageView leftUserPic=(RoundedImageView) ViewHelper.findView(convertView, (Integer)mItemIds.get(3));
		
		ImageView leftSendStatus=(ImageView) ViewHelper.findView(convertView, (Integer)mItemIds.get(4));
		
		TextView leftSpeechText=(TextView) ViewHelper.findView(convertView, (Integer)mItemIds.get(5));
		TextView leftSpeechContent=(TextView) ViewHelper.findView(convertView, (Integer)mItemIds.get(6));
		
		RelativeLayout leftImageSpeech=(RelativeLayout) ViewHelper.findView(convertView, (Integer)mItemIds.get(7));
		
		TextView leftImageProgress=(TextView) ViewHelper.findView(convertView, (Integer)mItemIds.get(8));
		View leftImageSeekBar=ViewHelper.findView(convertView, (Integer)mItemIds.get(9));
		ImageView leftImage=(ImageView) ViewHelper.findView(convertView, (Integer)mItemIds.get(10));
		
		RoundedImageView rightUserPic=(RoundedImageView) ViewHelper.findView(convertView, (Integer)mItemIds.get(11));
		
		ImageView rightSendStatus=(ImageView) ViewHelper.findView(convertView, (Integer)mItemIds.get(12));
		
		TextView rightSpeechText=(TextView) ViewHelper.findView(convertView, (Integer)mItemIds.get(13));
		TextView rightSpeechContent=(TextView) ViewHelper.findView(convertView, (Integer)mItemIds.get(14));
		
		RelativeLayout rightImageSpeech=(RelativeLayout) ViewHelper.findView(convertView, (Integer)mItemIds.get(15));
		TextView rightImageProgress=(TextView) ViewHelper.findView(convertView, (Integer)mItemIds.get(16));
		View rightImageSeekBar=ViewHelper.findView(convertView, (Integer)mItemIds.get(17));
		ImageView rightImage=(ImageView) ViewHelper.findView(convertView, (Integer)mItemIds.get(18));
		
		View leftRow=ViewHelper.findView(convertView, (Integer)mItemIds.get(20));
		View rightRow=ViewHelper.findView(convertView, (Integer)mItemIds.get(21));
		
		IMCustomLView chatListItemCustomView=(IMCustomLView) ViewHelper.findView(convertView, (Integer)mItemIds.get(33));
		IMCustomRView leftCustomSpeechText=(IMCustomRView) ViewHelper.findView(convertView, (Integer)mItemIds.get(34));
		IMCustomRView rightCustomSpeechText=(IMCustomRView) ViewHelper.findView(convertView, (Integer)mItemIds.get(35));
		
		LinearLayout leftSpeech=(LinearLayout) ViewHelper.findView(convertView, (Integer)mItemIds.get(36));
		LinearLayout rightSpeech=(LinearLayout) ViewHelper.findView(convertView, (Integer)mItemIds.get(37));
		
		
		// The time, system and notice views start hidden on every bind, so a reused row never
		// keeps them from an earlier message.
		chatListItemTime.setVisibility(View.GONE);
		chatListItemSysMessage.setVisibility(View.GONE);
		chatListItemCustomView.setVisibility(View.GONE);
		
		// A system message hides both message rows and shows its content in the system line. The
		// background is skipped when mSysMsgBackgroundRes is -1, while the colour is skipped when
		// mSysMsgTextColor is 0.
		if (userMsg.mUserMsgType == IMUserMsg.UserMsgType.System) {
			leftRow.setVisibility(View.GONE);
			rightRow.setVisibility(View.GONE);
			chatListItemSysMessage.setText(userMsg.mContent);
			chatListItemSysMessage.setVisibility(View.VISIBLE);
			if(mSysMsgBackgroundRes!=-1){
				chatListItemSysMessage.setBackgroundResource(mSysMsgBackgroundRes);
			}
			if(mSysMsgTextColor!=0){
				chatListItemSysMessage.setTextColor(mSysMsgTextColor);
			}
		}else if(userMsg.mUserMsgType == IMUserMsg.UserMsgType.IMSDKNotice){
			leftRow.setVisibility(View.GONE);
			rightRow.setVisibility(View.GONE);
			
			// Without mNoticeViewListener a notice row shows nothing at all.
			if(mNoticeViewListener!=null){
				chatListItemCustomView.setVisibility(View.VISIBLE);
				mNoticeViewListener.onInitView(chatListItemCustomView,userMsg.mContent, userMsg.mIsRecv);
			}
		} else {
			int status=userMsg.mStatus;
			RoundedImageView userPic = null;
			TextView name = null;
			
			// Received messages use the left-side views and sent messages the right-side views;
			// the matching set is passed to bindMessageContent.
			if (userMsg.mIsRecv) {
				rightRow.setVisibility(View.GONE);
				leftRow.setVisibility(View.VISIBLE);
				userPic=leftUserPic;
				name=leftSpeechText;
				bindMessageContent(position, leftSpeechContent, leftSpeech, leftImageSpeech, leftCustomSpeechText, leftImage, leftImageProgress, leftImageSeekBar, leftSendStatus, userMsg,status,convertView);
			} else {
				leftRow.setVisibility(View.GONE);
				rightRow.setVisibility(View.VISIBLE);
				userPic=rightUserPic;
				name=rightSpeechText;
				bindMessageContent(position, rightSpeechContent, rightSpeech, rightImageSpeech, rightCustomSpeechText, rightImage, rightImageProgress, rightImageSeekBar, rightSendStatus, userMsg,status,convertView);
			}
			
			// Both name views are toggled, but text is set only on this side's view. A received
			// message takes the nickname of the sender's UID and a sent one takes the user's own
			// nickname; a null or empty name falls back to mFromCustomUserID.
			if (mShowNickname) {
				leftSpeechText.setVisibility(View.VISIBLE);
				rightSpeechText.setVisibility(View.VISIBLE);
				
				String userName=null;
				if(userMsg.mIsRecv){
					userName=IMUsersMgr.getInstance().getUserInfo(userMsg.getFromUID()).getNickname();
				}else{
					userName=IMPrivateMyself.getInstance().getNickname();
				}
				
				if(userName==null || userName.length()==0){
					name.setText(userMsg.mFromCustomUserID);
				}else{
					name.setText(userName);
				}
			} else {
				leftSpeechText.setVisibility(View.GONE);
				rightSpeechText.setVisibility(View.GONE);
			}

			if (mShowAvatar) {
				userPic.setVisibility(View.VISIBLE);
				userPic.setCornerRadius(mAvatarCornerRadius);
				if(userMsg.mIsRecv){
					// A cached bitmap is used only when the key exists and its get() is non-null.
					// Otherwise the main photo is loaded through ImageCache at 80 by 80, for the
					// sender on the left or for the user's own ID on the right.
					if(mMainPhotoCache.get("LeftUserMainPhoto")!=null && mMainPhotoCache.get("LeftUserMainPhoto").get()!=null){
						userPic.setImageBitmap(mMainPhotoCache.get("LeftUserMainPhoto").get());
					}else{
						ImageCache.getInstance(mContext).loadImage(userPic, IMSDKMainPhoto.getFileID(userMsg.mFromCustomUserID), 80, 80);
					}
				}else{
					if(mMainPhotoCache.get("RightUserMainPhoto")!=null && mMainPhotoCache.get("RightUserMainPhoto").get()!=null){
						userPic.setImageBitmap(mMainPhotoCache.get("RightUserMainPhoto").get());
					}else{
						ImageCache.getInstance(mContext).loadImage(userPic, IMSDKMainPhoto.getFileID(IMMyself.getCustomUserID()), 80, 80);
					}
				}
				bindAvatarClick(userPic,userMsg);
			} else {
				userPic.setVisibility(View.GONE);
			}

			// isShowMsgTime is set by getView just before this bind. The server send time is
			// preferred, and a value of 0 falls back to the client send time.
			if (mShowTime) {
				if(userMsg.isShowMsgTime()&&userMsg.getUserChatMessage()!=null){
					long timeSend=0;
					if(userMsg.getUserChatMessage().getServerSendTime()==0){
						timeSend=userMsg.getUserChatMessage().getClientSendTime();
					}else{
						timeSend=userMsg.getUserChatMessage().getServerSendTime();
					}
					chatListItemTime.setVisibility(View.VISIBLE);
					chatListItemTime.setText(TimeFormatter.format(timeSend));
					if(mTimeBackgroundRes!=0){
						chatListItemTime.setBackgroundResource(mTimeBackgroundRes);
					}
				}else{
					chatListItemTime.setVisibility(View.GONE);
				}
			} else {
				chatListItemTime.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Uses the same ID check as the constructor; an illegal ID keeps the current user and history.
	 * Only the history is reloaded, and the list is not refreshed here.
	 */
	public final void setChatUser(String customUserID){
		
		if(!IMParamJudge.isCustomUserIDLegal(customUserID)){
			Log.e("im", "!IMParamJudge.isCustomUserIDLegal(customUserID) , customUserID="+customUserID);
			return;
		}
		
		this.customUserID=customUserID;
		//重新加载聊天记录
		loadChatHistory(this.customUserID);
	}
	
	//聊天记录相关UI更新
	@Override
	public final int getCount() {
		return mUserChatMsgHistory.getCount();
	}

	@Override
	public final Object getItem(int position) {
		//聊天信息在列表中倒序显示
		return mUserChatMsgHistory.getUserMsg(mUserChatMsgHistory.getCount() - 1 - position);
	}
	
	/**
	 * 代理ListView每一个Item的显示
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row layout is inflated from index 0 of mItemIds only when there is no recycled
			// view. The null check below only logs, and the null view is then returned.
			convertView = mInflater.inflate((Integer)mItemIds.get(0), null);
		}
		
		if (convertView == null) {
			Log.e("im", "convertView == null");
		}else{
			IMUserMsg usermsg = mUserChatMsgHistory
					.getUserMsg(mUserChatMsgHistory.getCount() - 1 - position);
			
			//与上一条消息的时间差不超过120时，当前的列表项的Time就不显示，否则显示
			IMUserMsg preUsermsg=null;
			// For position p the item index is count-1-p, so count-p is the index one older, which
			// is the row shown directly above. For p = 0 this equals count and is skipped, so the
			// top row always shows its time.
			int previousPosition=mUserChatMsgHistory.getCount() - position;
			if(previousPosition < mUserChatMsgHistory.getCount()){
				preUsermsg = mUserChatMsgHistory.getUserMsg(previousPosition);
			}
			if(preUsermsg!=null && preUsermsg.getUserChatMessage()!=null){
				
				long preMsgTime;
				if(preUsermsg.getUserChatMessage().getServerSendTime()==0){
					preMsgTime=preUsermsg.getUserChatMessage().getClientSendTime();
				}else{
					preMsgTime=preUsermsg.getUserChatMessage().getServerSendTime();
				}
				
				long curMsgTime=0;
				// getUserChatMessage builds the chat message when it has none, so it is never null.
				if(usermsg.getUserChatMessage().getServerSendTime()==0){
					curMsgTime=usermsg.getUserChatMessage().getClientSendTime();
				}else{
					curMsgTime=usermsg.getUserChatMessage().getServerSendTime();
				}
				
				// The time shows only when both times are non-zero and the current one exceeds the
				// previous by more than 120, in the same units as the send times. For example,
				// previous 1000 and current 1121 shows the time; current 1120 hides it.
				if(preMsgTime!=0 && curMsgTime!=0 && curMsgTime>(preMsgTime+120)){
					usermsg.setShowMsgTime(true);
				}else{
					usermsg.setShowMsgTime(false);
				}
			}else{
				// The top row, or a row whose older neighbour has no chat message, always shows
				// its time.
				usermsg.setShowMsgTime(true);
			}
			
			if(!usermsg.mIsRecv){
				//如果自己发的消息
				DTNotificationCenter.getInstance().removeObservers(usermsg.getSendStatusChangedNotificationKey());
				// All observers on the key are removed before a new one is bound to this position
				// and convertView. This way a recycled row does not leave an observer updating
				// views that now show another message.
				DTNotificationCenter.getInstance().addObserver(usermsg.getSendStatusChangedNotificationKey(), new SendStatusObserver(this,position,convertView,usermsg));
			}
			
			// Runs after setShowMsgTime, because bindItemView reads that flag to decide the time
			// row.
			bindItemView(position, convertView,usermsg);
		}
		
		return convertView;
	}

}
