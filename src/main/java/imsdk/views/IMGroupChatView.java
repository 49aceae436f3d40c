/*
 * Shows the chat of one group and sends text, photos and voice to it, all keyed by the group ID
 * that setGroupID stores. setGroupID checks the ID, parses it into a numeric team ID, loads that
 * team's message history, fills in the title, creates or reloads the list adapter, and then
 * registers two notification observers. One observer refreshes the list and scrolls to its last
 * row when the history reports a new message. The other, on a received group photo for this team,
 * finds the matching visible row and replaces its placeholder with the downloaded bitmap. List
 * rows run in reverse of history indices: row p shows history index count - 1 - p.
 */
package imsdk.views;

import am.imsdk.model.IMAudioSender;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTNotificationCenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import imsdk.b.audio.TeamChatAdapter;
import imsdk.ui.chat.BaseChatView;
import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;

import java.util.Observable;
import java.util.Observer;

/**
 * 群聊View
 */
public class IMGroupChatView extends BaseChatView {

    /*
     * 群组的ID
     */
    private String mGroupID = "";

    /**
     * 群聊id
     */
    long mTeamID;

    /**
     * 群聊消息记录器对象
     */
    IMTeamChatMsgHistory mTeamChatMsgHistory;

    /**
     * Set together with mBitmapObserver in setGroupID; onRemoveObservers tests only this field to
     * decide whether both are registered.
     */
    private Observer mNewMsgObserver;
    private Observer mBitmapObserver;

    @Override
    protected void onSendBitmap(Bitmap photo) {
        IMMyselfGroup.sendBitmap(photo, mGroupID, 30, new IMMyself.OnActionProgressListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String errorCode) {
                // Only error code "102" produces a toast; other failures and all progress reports
                // are ignored.
                if (errorCode != null && errorCode.equals("102")) {
                    Toast.makeText(mActivityReference.get(), "对方还没有安装最近版本，赞不能收到消息", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onProgress(double value) {

            }
        });
    }

    @Override
    protected boolean onSendText(String text){
        // 如果距离最近一次发消息小于1秒，则忽略本次发消息处理
        if (IMMyselfGroup.getLastSendTextTimeMillis() != 0 &&
                (System.currentTimeMillis() - IMMyselfGroup.getLastSendTextTimeMillis()) < 1000) {

            // With the last send at 5000 ms and now at 5600 ms, the gap of 600 is under 1000, so
            // the text is dropped and false returned. A stored time of 0 means nothing was sent
            // yet, so the first message always passes.
            return false;    // 消息发送过于频繁：两条消息间隔不小于1秒；
        }

        // 发出消息后返回true
        IMMyselfGroup.sendText(mGroupID, text, new IMMyself.OnActionListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String errorCode) {
                if (errorCode != null && errorCode.equals("102")) {
                    Toast.makeText(mActivityReference.get(), "对方还没有安装最近版本，赞不能收到消息", Toast.LENGTH_LONG).show();
                }
            }
        });

        // True means the send was issued, not that it succeeded; a failure arrives later, only
        // through onFailure.
        return true;
    }

    @Override
    protected boolean onStartRecording() {
        // Returns whether recording started for the current group; before setGroupID runs,
        // mGroupID is still its initial value.
        return IMAudioSender.getInstance().startRecordingToGroup(mGroupID);
    }

    @Override
    protected void onUpdateScreenGif(final int screenStartPosition, final int screenEndPosition) {

        // Maps each visible row to its message: with 20 messages, row 3 reads history index 16.
        for(int screenPosition = screenStartPosition
                ; screenPosition <= screenEndPosition
                ; ++screenPosition){
            // 通过屏幕的可视条目的位置取得对应条目的消息
            IMTeamMsg teamMsg = mTeamChatMsgHistory.getTeamMsg(
                    mTeamChatMsgHistory.getCount() - 1 - screenPosition
            );

            if(teamMsg == null) {
                Log.e("im", "userMsg == null");
                // Stops at the first missing message, so any later rows in the range are not
                // updated.
                break;
            }

            if(!(teamMsg instanceof IMTeamMsg)){
                Log.e("im", "!(userMsg instanceof IMTeamMsg)");
                break;
            }

            // 只处理含有表情标记的普通文字消息
            if(teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Normal ||
                    teamMsg.mContent.indexOf("}") == -1 || teamMsg.mContent.indexOf("{") == -1)
                continue;

            // 通过这个屏幕的可视条目位置找到对应的View
            View targetView = getViewByPosition(screenPosition, mListView);

            // 如果找到了这条View
            if(targetView != null){
                // 取得显示TextView的id
                int textViewId = teamMsg.mIsRecv ? mIDs.get(6) : mIDs.get(14);

                // 取得TextView
                TextView updateTxtView = (TextView)targetView.findViewById(textViewId);

                // 更新gif文字表情
                mGifEmotionUtils.setAnimatedText(updateTxtView, teamMsg.mContent, mHandler);
            }
        }
    }

    /**
     * setGroupID runs here, so an illegal ID makes this constructor throw.
     */
    public IMGroupChatView(Activity activity, String groupID) {
        super(activity);
        this.setGroupID(groupID);
    }

    /**
     * The layout constructors set no group; setGroupID must be called before the view shows
     * messages or receives notifications.
     */
    public IMGroupChatView(Context context, AttributeSet attrs){
        this(context, attrs, 0);

    }

    public IMGroupChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * 设置群组ID
     * @param groupID
     */
    public void setGroupID(String groupID) {
        // 取值合法性检查
        if (!IMParamJudge.isGroupIDLegal(groupID)) {
            Log.e("im", "!IMParamJudge.isGroupIDLegal(groupID) , groupID=" + groupID);
            // Thrown before any field changes, so the view keeps its previous group.
            throw new RuntimeException(IMParamJudge.getLastError());
        }

        this.mGroupID = groupID;
        // Throws NumberFormatException if the ID is not a decimal number within long range.
        mTeamID = Long.parseLong(this.mGroupID);

        // 获取群聊消息记录器对象
        mTeamChatMsgHistory = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistory(mTeamID);
        if (mTeamChatMsgHistory == null) {
            Log.e("im", "mTeamChatMsgHistory == null");
            // Returning here leaves the title, adapter and observers as they were, although
            // mGroupID and mTeamID already hold the new group.
            return;
        }

        // Same check as setTitleBarVisible, so the title is filled in by whichever of the two runs
        // last while the title bar is visible.
        if (mTitleBarVisible && mTitleTextView != null && this.mGroupID != null) {

            // 获取群组对象
            IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(mGroupID);
            mTitleTextView.setText(groupInfo.getGroupName());
        }

        // 创建或更新适配器
        if (mAdapter == null) {
            // The first call builds an adapter bound to this group and scrolls to its last row.
            mAdapter = new TeamChatAdapter(mActivityReference.get(), mGifEmotionUtils,
                    mIDs, mUserNameVisible, mUserMainPhotoVisible,
                    mUserMainPhotoCornerRadius, mOnChatViewTouchListener, mGroupID);

            mListView.setAdapter(mAdapter);
            mListView.setSelection(mAdapter.getCount() - 1);
        } else {
            ((TeamChatAdapter) mAdapter).loadGroupHistory(mGroupID);
            // Later calls reuse the adapter and reload it with the new group's history.
            mAdapter.notifyDataSetChanged();
        }

        // 检查群聊ID合法性
        if (!IMParamJudge.isTeamIDLegal(mTeamID)) {
            // Throwing here happens after the adapter already shows the new group and before
            // either observer is registered.
            throw new RuntimeException(IMParamJudge.getLastError());
        }

        // Observers of an earlier group are dropped before this group's are added.
        onRemoveObservers();

        // 新消息事件监听（刷新新的群聊消息）
        mNewMsgObserver = new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            // Scrolls to the last row so the newest entry of the history is
                            // visible.
                            mListView.setSelection(mAdapter.getCount() - 1);
                        }
                    }
                };
        // Registered under the history's own key, so only this team's new messages trigger the
        // refresh.
        DTNotificationCenter.getInstance().addObserver(mTeamChatMsgHistory.getNewMsgNotificationKey(), mNewMsgObserver);

        // 收到群图片的事件监听
        mBitmapObserver = new Observer() {

            @Override
            public void update(Observable o, Object arg) {

                // The notification payload must be the message itself; any other payload is logged
                // and ignored.
                if (!(arg instanceof IMTeamMsg)) {
                    Log.e("im", "!(data instanceof IMTeamMsg)");
                    return;
                }

                // 群图片消息
                IMTeamMsg teamMsg = (IMTeamMsg)arg;

                // 检查类型合法性
                if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Photo) {
                    Log.e("im", "teamMsg.mTeamMsgType != TeamMsgType.Photo ,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
                    return;
                }

                // 检查发送者的usreID的合法性
                if (!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)) {
                    Log.e("im", "!IMParamJudge.isCustomUserIDLegal(teamMsg.mFromCustomUserID)" +
                            "  teamMsg.mFromCustomUserID=" + teamMsg.mFromCustomUserID);
                    return;
                }

                // 检查群聊消息的群聊id是否为空
                if (teamMsg.mTeamID == 0) {
                    Log.e("im", "teamMsg.mTeamID == 0");
                    return;
                }

                // 检查群聊id是否此聊天View中的群聊id
                if (teamMsg.mTeamID != mTeamID) {
                    // The photo key is shared by all groups, so messages of other teams end here
                    // silently, without a log entry.
                    return;
                }

                // 检查群聊id的合法性
                String msgGroupID = String.valueOf(teamMsg.mTeamID);
                if (!IMParamJudge.isGroupIDLegal(msgGroupID)){
                    Log.e("im", "!IMParamJudge.isGroupIDLegal(groupID) , groupID=" + msgGroupID);
                    return;
                }

                // 检查服务器发送时间是否为空
                if (teamMsg.mServerSendTime == 0) {
                    Log.e("im", "teamMsg.mServerSendTime == 0");
                    return;
                }

                // 检查消息类型
                if (teamMsg.mTeamMsgType != IMTeamMsg.TeamMsgType.Photo) {
                    Log.e("im", "teamMsg.mTeamMsgType != TeamMsgType.Photo ,teamMsg.mTeamMsgType=" + teamMsg.mTeamMsgType);
                    return;
                }

                // 检查图片的fileID
                if (!IMParamJudge.isFileIDLegal(teamMsg.getFileID())) {
                    Log.e("im", "!IMParamJudge.isFileIDLegal(teamMsg.getFileID())," +
                            "teamMsg.getFileID()=" + teamMsg.getFileID());
                    return;
                }

                // 获取图片
                IMImagePhoto imagePhoto = IMImagesMgr.getInstance().getPhoto(teamMsg.getFileID());

                // Index in this team's history; -1 means the message is not in it.
                int position = mTeamChatMsgHistory.getIndex(teamMsg);
                if (position == -1) {
                    Log.e("im", "position == -1");
                    return;
                }

                // 刷新图片消息条目
                if (mAdapter != null) {
                    // The target row may be off screen; it is then drawn when it scrolls in.
                    View targetView = getViewByPosition(mAdapter.getCount() - position - 1, mListView);

                    // The row uses the same reversal as onUpdateScreenGif: with 10 items, history
                    // index 7 is row 2.
                    if (targetView != null && teamMsg.mTeamMsgType != null && teamMsg.mTeamMsgType.equals(IMTeamMsg.TeamMsgType.Photo)) {
                        // 隐藏 "点击后才能接收图片"
                        TextView clickToReceivePhotoTextView = (TextView)targetView.findViewById(mIDs.get(8));

                        // 隐藏下载的小圈圈
                        targetView.findViewById(mIDs.get(9)).setVisibility(View.GONE);
                        clickToReceivePhotoTextView.setVisibility(View.GONE);

                        ImageView photoImageView = (ImageView)targetView.findViewById(mIDs.get(10));
                        RelativeLayout.LayoutParams ivPhotoParams = (RelativeLayout.LayoutParams)photoImageView.getLayoutParams();
                        // The row's ImageView is resized to the photo's own width and height
                        // before the bitmap is set.
                        ivPhotoParams.height = imagePhoto.getHeight();
                        ivPhotoParams.width = imagePhoto.getWidth();
                        photoImageView.setLayoutParams(ivPhotoParams);
                        photoImageView.setImageBitmap(imagePhoto.getBitmap());
                    }
                }
            }
        };
        // Registered under a fixed key shared by every group chat view; the team-ID check above
        // filters the messages.
        DTNotificationCenter.getInstance().addObserver("IMReceiveBitmapFromGroup", mBitmapObserver);
    }

    @Override
    protected void onRemoveObservers() {
        // Both observers are removed together and the fields nulled, so a second call does
        // nothing.
        if (mNewMsgObserver != null) {
            DTNotificationCenter.getInstance().removeObserver(mNewMsgObserver);
            DTNotificationCenter.getInstance().removeObserver(mBitmapObserver);
            mNewMsgObserver = null;
            mBitmapObserver = null;
        }
    }

    @Override
    public void setOnHeadPhotoClickListener(IMChatView.OnHeadPhotoClickListener listener) {

        // With no adapter yet, the listener is dropped rather than kept for later.
        if (mAdapter != null) {
            mAdapter.setOnHeadPhotoClickListener(listener);
        }
    }

    @Override
    public void setTitleBarVisible(boolean titleBarVisible){
        // Called first so mTitleBarVisible already holds the new value when the title is filled
        // in.
        super.setTitleBarVisible(titleBarVisible);

        if (mTitleBarVisible && mTitleTextView != null && this.mGroupID != null) {

            // 获取群组对象
            IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(mGroupID);
            mTitleTextView.setText(groupInfo.getGroupName());
        }
    }

}
