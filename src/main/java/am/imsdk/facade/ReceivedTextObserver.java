/*
 * Delivers incoming text messages to the text listener and the global MyselfFacade listener,
 * passing the content, the sender's custom ID and the server send time. It accepts only a received
 * IMUserMsg of type Normal, while the user is logged in, with a nonzero own UID and a recipient
 * UID that is nonzero and equal to it.
 */
package am.imsdk.facade;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class ReceivedTextObserver implements Observer
{
	@Override
	public final void update(Observable o, Object data)
	{
		if (!(data instanceof IMUserMsg))
		{
			DTLog.e("!(data instanceof IMUserMsg)");
		}
		else
		{
			IMUserMsg userMsg = (IMUserMsg) data;
			if (!userMsg.mIsRecv)
			{
				DTLog.e("!userMsg.mIsRecv");
			}
			else if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.Normal)
			{
				DTLog.w("userMsg.mUserMsgType != UserMsgType.Normal");
			}
			else if (MyselfFacade.getLoginStatus() != IMMyself.LoginStatus.Logined) // 如果没有登录成功
			{
			}
			else if (IMPrivateMyself.getInstance().getUID() == 0L)
			{
				DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			}
			else if (userMsg.getToUID() == 0L)
			{
				DTLog.e("userMsg.getToUID() == 0");
			}
			else if (userMsg.getToUID() != IMPrivateMyself.getInstance().getUID())
			{
				DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID() , "+ 
						"userMsg.getToUID()=" + userMsg.getToUID() + 
						"IMPrivateMyself.getInstance().getUID()=" + IMPrivateMyself.getInstance().getUID());
			}
			else
			{
				// Both listeners may be set; each gets the same call, the text listener first.
				if (MyselfFacade.receiveTextListener != null)
					MyselfFacade.receiveTextListener.onReceiveText(userMsg.mContent, userMsg.mFromCustomUserID, userMsg.mServerSendTime);
				if (MyselfFacade.imMyselfListener != null)
					MyselfFacade.imMyselfListener.onReceiveText(userMsg.mContent, userMsg.mFromCustomUserID, userMsg.mServerSendTime);
			}
		}
	}
}
