/*
 * Gives a read-only view of one chat message: the constructor captures the message that IMUserMsg
 * currently exposes as being created, and every getter reads a field of it. Callers must set that
 * static message before constructing. Otherwise each getter logs and returns an empty value: 0,
 * false, "" or null.
 */
package imsdk.data.localchatmessagehistory;

import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

public final class IMChatMessage
{
	/**
	 * 消息发送成功
	 */
	public static final int SUCCESS = 0; // 消息发送成功
	/**
	 * 消息发送或接收中
	 */
	public static final int SENDING_OR_RECVING = 1; // 正在发送；正在接收
	/**
	 * 消息发送失败
	 */
	public static final int FAILURE = -1; // 消息发送失败

	/**
	 * Never reassigned after construction; it is null when the static message was unset at that
	 * time.
	 */
	private IMUserMsg mUserMsg;

	public IMChatMessage()
	{
		// The static is read here, so this object keeps whichever message was current at
		// construction, and later reassignment of the static does not change it.
		if (IMUserMsg.sCreatingUserMsg == null)
		{
			DTLog.e("IMUserMsg.sCreatingUserMsg == null");
			return;
		}

		mUserMsg = IMUserMsg.sCreatingUserMsg;
	}

	/**
	 * 获取客户端发送消息的本地时间
	 * 
	 * @return 客户端发送时间
	 */
	public final long getClientSendTime()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			return 0;
		}

		return mUserMsg.mClientSendTime;
	}

	/**
	 * 获取消息的文件ID数据
	 * 
	 * @return 文件ID数据
	 */
	public final String getFileId()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			// Unlike the string getters, which return "", this one returns null when nothing is
			// wrapped.
			return null;
		}

		return mUserMsg.getFileID();
	}

	/**
	 * 获取当前消息的发送者自定义用户ID
	 * <p>
	 * 
	 * @return 发送者用户ID
	 */
	public final String getFromCustomUserID()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			return "";
		}

		return mUserMsg.mFromCustomUserID;
	}

	/**
	 * 获取消息的ID
	 * <p>
	 * 
	 * @return 消息ID
	 */
	public final long getMessageId()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			return 0;
		}

		return mUserMsg.mMsgID;
	}

	/**
	 * 获取服务器接收到该消息的时间戳
	 * <p>
	 * 
	 * @return 服务器时间戳
	 */
	public final long getServerSendTime()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			return 0;
		}

		return mUserMsg.mServerSendTime;
	}

	/**
	 * 获取消息的状态
	 * <p>
	 * 
	 * @return 消息状态。详情如下。 <br/>
	 * 
	 *         {@link #SUCCESS} <br/>
	 *         {@link #SENDING_OR_RECVING} <br/>
	 *         {@link #FAILURE}
	 */
	public final int getState()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			// This fallback 0 is the same value as SUCCESS.
			return 0;
		}

		return mUserMsg.mStatus;
	}

	/**
	 * 获取消息的文字内容
	 * <p>
	 * 
	 * @return 消息文字内容
	 */
	public final String getText()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			return "";
		}

		// Audio and photo messages return fixed label strings rather than mContent; every other
		// type returns mContent.
		if (mUserMsg.mUserMsgType == IMUserMsg.UserMsgType.Audio)
		{
			return "语音消息";
		}
		else if (mUserMsg.mUserMsgType == IMUserMsg.UserMsgType.Photo)
		{
			return "图片消息";
		}
		else
		{
			return mUserMsg.mContent;
		}

	}

	/**
	 * 获取当前消息接收方自定义用户ID
	 * <p>
	 * 
	 * @return 消息接收者用户ID
	 */
	public final String getToCustomUserID()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			return "";
		}

		return mUserMsg.mToCustomUserID;
	}

	/**
	 * 判断是否是接收到的消息
	 * 
	 * @return true表示消息为接收到的消息，false表示消息为发送的消息
	 */
	public final boolean isReceivedMessage()
	{
		if (mUserMsg == null)
		{
			DTLog.e("mUserMsg == null");
			return false;
		}

		return mUserMsg.mIsRecv;
	}

}
