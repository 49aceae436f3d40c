package imsdk.data.localchatmessagehistory;

import am.imsdk.facade.ChatMessageApi;

import imsdk.data.IMMyself;

/**
 * 我本地的聊天消息记录类 <br>
 * 
 * <ul>
 * <strong>该类主要处理IMSDK的本地聊天消息记录</strong>
 * </ul>
 */
public final class IMMyselfLocalChatMessageHistory
{
	/**
	 * 下载表情符号配置文件
	 * <p>
	 * 
	 * @param listener
	 *            下载回调函数
	 */
	public static void downloadExpressionFile(IMMyself.OnActionDownloadProgressListener listener)
	{
		// The download result and its progress arrive through the listener via ChatMessageApi.
		ChatMessageApi.downloadResource(listener);
	}

	/**
	 * 获取与指定对方（自定义ID为customUserId）的一条聊天消息记录
	 * <p>
	 * 
	 * @param customUserId
	 *            指定对方的开发者自定义ID，必传参数
	 * @param index
	 *            聊天消息记录的索引，必传参数
	 * @return 聊天消息记录
	 */
	public static IMChatMessage getChatMessage(String customUserId, int index)
	{
		// The range of index and the behaviour when it is out of range depend on
		// ChatMessageApi.
		return ChatMessageApi.getChatMessageAt(customUserId, index);
	}

	/**
	 * 获取与指定对方（自定义ID为customUserId）的聊天消息记录条数
	 * <p>
	 * 
	 * @param customUserId
	 *            指定对方的开发者自定义ID，必传参数
	 * @return 聊天消息记录条数
	 */
	public static long getChatMessageCount(String customUserId)
	{
		// The count is returned as a long while getChatMessage takes an int index, so keep indexes
		// within int range.
		return ChatMessageApi.getChatMessageCount(customUserId);
	}

	/**
	 * 获取与指定对方（自定义ID为customUserId）的最后一条聊天消息记录
	 * <p>
	 * 
	 * @param customUserId
	 *            指定对方的开发者自定义ID，必传参数
	 * @return 最后一条聊天消息记录
	 */
	public static IMChatMessage getLastChatMessage(String customUserId)
	{
		return ChatMessageApi.getLatestChatMessage(customUserId);
	}

	/**
	 * 获取最后一次操作发生的错误信息
	 * <p>
	 * 
	 * @return 错误信息
	 */
	public static String getLastError()
	{
		return ChatMessageApi.getLastError();
	}

	/**
	 * 删除与指定对方（自定义ID为customUserId）的所有聊天消息记录
	 * <p>
	 * 
	 * @param customUserId
	 *            指定对方的开发者自定义ID，必传参数
	 */
	public static void removeAllChatMessage(String customUserId)
	{
		// Deletes the whole local history with this one contact; no per-message removal is offered
		// here.
		ChatMessageApi.clearChatHistory(customUserId);
	}

}
