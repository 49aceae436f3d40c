package imsdk.data;

/**
 * 系统消息: the text and the server's time of a system message.
 */
public final class IMSystemMessage
{
	/** 消息内容 */
	public String mContent = "";
	/** 服务器发送时间 */
	public long mServerSendTime;

	/**
	 * A new message has empty, non-null content and a server time of 0 until filled in.
	 */
	public IMSystemMessage()
	{
	}
}
