package imsdk.data.custommessage;

import am.imsdk.facade.MyselfFacade;
import am.imsdk.model.amim.IMUserMsg.UserMsgType;

import imsdk.data.IMMyself;

/**
 * 自定义消息 <br>
 * 发送自定义文本消息（customView为true时为自定义视图消息）
 */
public final class IMMyselfCustomMessage
{
	/**
	 * 发送自定义文本消息
	 * 
	 * @param customView
	 *            true为自定义视图消息，false为普通自定义消息
	 * @param text
	 *            消息内容
	 * @param toCustomUserID
	 *            接收方的开发者自定义ID
	 * @param timeoutSeconds
	 *            超时时间（秒）
	 * @param listener
	 *            发送结果回调
	 * @return 消息的客户端发送时间
	 */
	public static long sendText(boolean customView, String text, String toCustomUserID, long timeoutSeconds,
			IMMyself.OnActionListener listener)
	{
		// Both kinds use the same facade call and differ only in message type; the return value is
		// the client send time.
		return MyselfFacade.sendCustomText(customView ? UserMsgType.CustomViewText : UserMsgType.Custom, text,
				toCustomUserID, timeoutSeconds, listener);
	}
}
