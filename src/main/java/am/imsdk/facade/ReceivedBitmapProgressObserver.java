/*
 * Applies the same checks as for received photos: a received Photo message, a logged-in user, and
 * own and recipient UIDs that are nonzero and equal. It also requires non-null extra data, then
 * reports download progress to the bitmap listener and the global listener.
 */
package am.imsdk.facade;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

final class ReceivedBitmapProgressObserver implements Observer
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
				DTLog.e("userMsg.getToUID() != IMPrivateMyself.getInstance().getUID() , " + "userMsg.getToUID()=" + userMsg.getToUID());
			}
			else if (userMsg.mExtraData == null)
			{
				DTLog.e("userMsg.mExtraData == null");
			}
			else
			{
				// Progress defaults to 0.0. If the extra data has no usable progress entry, the
				// JSON error is printed and the listeners still get 0.0, so a missing key looks
				// like no progress yet.
				double progress = 0.0;
				try
				{
					progress = userMsg.mExtraData.getDouble("progress");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				// The progress value is passed on as read from the JSON; no scaling is applied
				// here.
				if (MyselfFacade.receiveBitmapListener != null)
					MyselfFacade.receiveBitmapListener.onReceiveBitmapProgress(progress, String.valueOf(userMsg.mMsgID), userMsg.mFromCustomUserID, userMsg.mServerSendTime);
				if (MyselfFacade.imMyselfListener != null)
					MyselfFacade.imMyselfListener.onReceiveBitmapProgress(progress, String.valueOf(userMsg.mMsgID), userMsg.mFromCustomUserID, userMsg.mServerSendTime);
			}
		}
	}
}
