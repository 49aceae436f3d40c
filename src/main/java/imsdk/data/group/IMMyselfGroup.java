package imsdk.data.group;

import am.imsdk.facade.GroupManager;

import android.graphics.Bitmap;

import imsdk.data.IMMyself;

import java.util.ArrayList;

/**
 * 我的群类
 * 
 * <ul>
 * <strong>该类主要管理当前登录用户在IMSDK中的群</strong>
 * </ul>
 */
public final class IMMyselfGroup
{
	/**
	 * 群动作的回调函数接口
	 */
	public static interface OnGroupActionsListener
	{
		/**
		 * 触发动作失败回调函数
		 * <p>
		 * 
		 * @param groupID
		 *            操作动作对应的目标群ID
		 * @param errorMsg
		 *            失败返回的错误信息
		 * @param actionTimestamp
		 *            操作动作对应的时间戳
		 */
		void onActionFailure(String groupID, String errorMsg, long actionTimestamp);

		/**
		 * 成功触发动作回调函数
		 * <p>
		 * 
		 * @param groupID
		 *            操作动作对应的目标群ID
		 * @param actionTimestamp
		 *            操作动作对应的时间戳
		 */
		void onActionSuccess(String groupID, long actionTimestamp);
	}

	/**
	 * 群事件监听接口
	 */
	public static interface OnGroupEventsListener
	{

		/**
		 * 被添加到群的事件回调函数
		 * <p>
		 * 
		 * @param groupID
		 *            所属群ID
		 * @param timestamp
		 *            时间戳
		 */
		void onAddedToGroup(String groupID, long timestamp);

		/**
		 * 群自定义信息更新的事件回调函数
		 * <p>
		 * 
		 * @param groupID
		 *            所属群ID
		 * @param customGroupInfo
		 *            最新的群自定义信息
		 * @param timestamp
		 *            时间戳
		 */
		void onCustomGroupInfoUpdated(String groupID, String customGroupInfo, long timestamp);

		/**
		 * 群模块初始化成功的事件回调函数
		 */
		void onInitialized();

		/**
		 * 群解散的事件回调函数
		 * <p>
		 * 
		 * @param groupID
		 *            群ID
		 * @param operatorUID
		 *            操作者ID
		 * @param timestamp
		 *            时间戳
		 */
		void onGroupDeletedByUser(String groupID, String operatorUID, long timestamp);

		/**
		 * 群成员更新的事件回调函数
		 * <p>
		 * 
		 * @param memberList
		 *            最新的群成员ID列表
		 * @param groupID
		 *            所属群ID
		 * @param timestamp
		 *            时间戳
		 */
		void onGroupMemberUpdated(ArrayList memberList, String groupID, long timestamp);

		/**
		 * 群名称更新的事件回调函数
		 * <p>
		 * 
		 * @param groupID
		 *            所属群ID
		 * @param groupName
		 *            最新的群名称
		 * @param timestamp
		 *            时间戳
		 */
		void onGroupNameUpdated(String groupID, String groupName, long timestamp);

		/**
		 * 被移出群的事件回调函数
		 * <p>
		 * 
		 * @param groupID
		 *            群ID
		 * @param operatorUID
		 *            操作者ID
		 * @param timestamp
		 *            时间戳
		 */
		void onRemovedFromGroup(String groupID, String operatorUID, long timestamp);

	}

	/**
	 * 接收群消息的监听接口
	 */
	public static interface OnGroupMessageListener
	{
		/**
		 * 接收群图片回调函数
		 * <p>
		 * 
		 * @param bitmap
		 *            收到的图片位图
		 * @param groupID
		 *            所属群ID
		 * @param fromCustomUserID
		 *            发送方的用户ID
		 * @param timestamp
		 *            收到的图片消息对应的时间戳
		 */
		void onReceiveBitmap(Bitmap bitmap, String groupID, String fromCustomUserID, long timestamp);

		/**
		 * 接收群图片进度提醒回调函数
		 * <p>
		 * 
		 * @param progress
		 *            接收进度
		 * @param groupID
		 *            所属群ID
		 * @param fromCustomUserID
		 *            发送方的用户ID
		 * @param timestamp
		 *            收到的图片消息对应的时间戳
		 */
		void onReceiveBitmapProgress(double progress, String groupID, String fromCustomUserID, long timestamp);

		/**
		 * 接收到的群自定义消息回调函数
		 * <p>
		 * 
		 * @param contentMsg
		 *            自定义内容字符串
		 * @param groupID
		 *            所属群ID
		 * @param fromCustomUserID
		 *            发送方的用户ID
		 * @param timestamp
		 *            收到的自定义消息对应的时间戳
		 */
		void onReceiveCustomMessage(String contentMsg, String groupID, String fromCustomUserID, long timestamp);

		/**
		 * 接收群图片消息回调函数
		 * <p>
		 * 
		 * @param content
		 *            图片消息内容
		 * @param groupID
		 *            所属群ID
		 * @param fromCustomUserID
		 *            发送方的用户ID
		 * @param timestamp
		 *            收到的图片消息对应的时间戳
		 */
		void onReceiveBitmapMessage(String content, String groupID, String fromCustomUserID, long timestamp);

		/**
		 * 接收群文字消息回调函数
		 * <p>
		 * 
		 * @param contentMsg
		 *            文字消息内容
		 * @param groupID
		 *            所属群ID
		 * @param fromCustomUserID
		 *            发送方的用户ID
		 * @param timestamp
		 *            收到的文字消息对应的时间戳
		 */
		void onReceiveText(String contentMsg, String groupID, String fromCustomUserID, long timestamp);

	}

	/**
	 * 添加新的群成员
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>接口调用成功，IMSDK会把新的群成员添加到该群</li>
	 * <ul>
	 * 
	 * @param groupID
	 *            所属群ID，必传参数
	 * @param who
	 *            要邀请添加的新的群成员的用户ID，必传参数
	 * @param listener
	 *            添加新的群成员回调函数
	 */
	public static long addMember(String groupID, String who, IMMyself.OnActionListener listener)
	{
		// The returned long comes straight from GroupManager, as do the values returned by the
		// other action methods below.
		return GroupManager.addMember(who, groupID, listener);
	}

	/**
	 * 创建群
	 * <p>
	 * 
	 * @param groupName
	 *            群名称，必传参数
	 * @param listener
	 *            创建群回调函数
	 */
	public static long createGroup(String groupName, IMMyself.OnActionResultListener listener)
	{
		return GroupManager.createGroup(groupName, listener);
	}

	/**
	 * 解散群
	 * <p>
	 * 
	 * @param groupID
	 *            要解散的群ID
	 * @param listener
	 *            解散群回调函数
	 */
	public static long deleteGroup(String groupID, IMMyself.OnActionListener listener)
	{
		// Delete here maps to GroupManager.dismissGroup; the listener receives that operation's
		// result.
		return GroupManager.dismissGroup(groupID, listener);
	}

	/**
	 * 获取上次的错误信息
	 * <p>
	 * 
	 * @return 上次的错误信息
	 */
	public static String getLastError()
	{
		return GroupManager.getLastError();
	}

	/**
	 * 获取上次发送消息的时间
	 * <p>
	 * 
	 * @return 毫秒数
	 */
	public static long getLastSendTextTimeMillis()
	{
		// The value is in milliseconds, unlike the second-based timestamps returned by
		// IMGroupInfo's request methods.
		return GroupManager.getLastSendTime();
	}

	/**
	 * 获取我的群ID列表
	 * <p>
	 * 
	 * @return 返回我的群ID列表
	 */
	public static ArrayList getMyGroupsList()
	{
		return GroupManager.getGroupIDList();
	}

	/**
	 * 获取我拥有的群ID列表
	 * <p>
	 * 
	 * @return 返回我拥有的群ID列表
	 */
	public static ArrayList getMyOwnGroupIDList()
	{
		return GroupManager.getOwnGroupIDList();
	}

	/**
	 * 指定群是否存在我的群列表中
	 * <p>
	 * 
	 * @param groupID
	 *            需要查询的群ID
	 * @return 存在返回true, 否则返回false
	 */
	public static boolean isGroupInMyList(String groupID)
	{
		return GroupManager.isInGroup(groupID);
	}

	/**
	 * 群模块是否初始化完成的标识
	 * <p>
	 * 
	 * @return 初始化完成返回true, 否则返回false
	 */
	public static boolean isInitialized()
	{
		// IMGroupInfo.getMemberList relies on this flag to decide whether an empty member list is
		// worth logging.
		return GroupManager.isGroupModuleReady();
	}

	/**
	 * 判断用户是否为指定群的拥有者
	 * <p>
	 * 
	 * @param groupID
	 *            指定群ID
	 * @return 为群拥有者返回true, 否则返回false
	 */
	public static boolean isMyOwnGroup(String groupID)
	{
		return GroupManager.isOwnGroup(groupID);
	}

	/**
	 * Leaves the group named by groupID; the result reaches the listener through
	 * GroupManager.quitGroup.
	 */
	public static long quitGroup(String groupID, IMMyself.OnActionListener listener)
	{
		return GroupManager.quitGroup(groupID, listener);
	}

	/**
	 * 删除群成员
	 * <p>
	 * <ul>
	 * 逻辑处理：
	 * <li>接口调用成功，IMSDK会把要删除的群成员从该群中删除</li>
	 * <ul>
	 * 
	 * @param groupID
	 *            所属群ID，必传参数
	 * @param who
	 *            要删除的群成员，必传参数
	 * @param listener
	 *            删除群成员回调函数
	 */
	public static long removeMember(String groupID, String who, IMMyself.OnActionListener listener)
	{
		return GroupManager.removeMember(who, groupID, listener);
	}

	/**
	 * 设置群动作回调接口
	 * <p>
	 * 
	 * @param listener
	 *            群动作回调接口
	 */
	public static void setOnGroupActionsListener(OnGroupActionsListener listener)
	{
		GroupManager.setOnGroupActionsListener(listener);
	}

	/**
	 * 设置群事件的回调接口
	 * <p>
	 * 
	 * @param listener
	 *            群事件回调接口
	 */
	public static void setOnGroupEventsListener(OnGroupEventsListener listener)
	{
		GroupManager.setOnGroupEventsListener(listener);
	}

	/**
	 * 设置群消息回调接口
	 * <p>
	 * 
	 * @param listener
	 *            群消息的回调接口
	 */
	public static void setOnGroupMessageListener(OnGroupMessageListener listener)
	{
		GroupManager.setOnGroupMessageListener(listener);

	}

	/**
	 * 设置初始化回调接口
	 * <p>
	 * 
	 * @param listener
	 *            初始化回调接口
	 */
	public static void setOnInitializedListener(IMMyself.OnInitializedListener listener)
	{
		GroupManager.setOnInitializedListener(listener);

	}

	/**
	 * 发送群图片消息
	 * <p>
	 * 
	 * @param bitmap
	 *            图片位图
	 * @param groupID
	 *            目标群ID，必传参数
	 * @param maxOrReqWidth
	 *            图片宽度的最大值或指定值（单位：像素），必传参数
	 * @param listener
	 *            群图片消息发送回调函数
	 */
	public static long sendBitmap(Bitmap bitmap, String groupID, long maxOrReqWidth, IMMyself.OnActionProgressListener listener)
	{
		// maxOrReqWidth is in pixels and is forwarded unchanged, together with the bitmap.
		return GroupManager.sendBitmap(bitmap, groupID, maxOrReqWidth, listener);
	}

	/**
	 * 发送群文字消息
	 * <p>
	 * 
	 * @param groupID
	 *            目标群ID，必传参数
	 * @param contentStr
	 *            群文字消息内容
	 * @param listener
	 *            群消息发送回调函数
	 */
	public static long sendText(String groupID, String contentStr, IMMyself.OnActionListener listener)
	{
		return GroupManager.sendText(contentStr, groupID, listener);

	}

	/**
	 * Starts a voice recording aimed at groupID; the recording is sent or discarded by a later
	 * stopRecording call.
	 */
	public static boolean startRecording(String groupID)
	{
		// This calls startRecordingToGroup, not a method with the same name as this one.
		return GroupManager.startRecordingToGroup(groupID);
	}

	/**
	 * needDiscardRecording drops the recording instead of sending it; maxOrReqTimeMills is
	 * forwarded unchanged.
	 */
	public static long stopRecording(boolean needDiscardRecording, long maxOrReqTimeMills, IMMyself.OnActionListener listener)
	{
		return GroupManager.stopRecordingToGroup(needDiscardRecording, maxOrReqTimeMills, listener);
	}

}
