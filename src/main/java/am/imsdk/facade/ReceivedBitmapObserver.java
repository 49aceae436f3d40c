/*
 * Filters incoming-photo notifications and forwards the ones addressed to the logged-in user to
 * the bitmap listener and the global MyselfFacade listener, passing the message ID as a string,
 * the sender's custom ID and the server send time. The checks run in order: the data must be a
 * received Photo IMUserMsg, the status must be Logined, the own UID must be nonzero, and the
 * message's recipient UID must be nonzero and equal to the own UID.
 */
package am.imsdk.facade;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class ReceivedBitmapObserver implements Observer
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
			else if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.Photo)
			{
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Photo");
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
				DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID() ," + "userMsg.getToUID()=" + userMsg.getToUID());
			}
			else
			{
				if (MyselfFacade.receiveBitmapListener != null)
					MyselfFacade.receiveBitmapListener.onReceiveBitmapMessage(String.valueOf(userMsg.mMsgID), userMsg.mFromCustomUserID, userMsg.mServerSendTime);
				if (MyselfFacade.imMyselfListener != null)
					MyselfFacade.imMyselfListener.onReceiveBitmapMessage(String.valueOf(userMsg.mMsgID), userMsg.mFromCustomUserID, userMsg.mServerSendTime);
			}
		}
	}
}
