/*
 * Routes IMSystemMessage notifications to onReceiveSystemText on the text listener and the global
 * MyselfFacade listener, passing the content and the server send time. Unlike user messages there
 * is no recipient check: any system message is delivered while the user is logged in with a
 * nonzero own UID. Other data types are logged, and a logged-out state drops the message silently.
 */
package am.imsdk.facade;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;
import imsdk.data.IMSystemMessage;

import java.util.Observable;
import java.util.Observer;

final class SystemMessageObserver implements Observer
{
	@Override
	public final void update(Observable o, Object data)
	{
		if (!(data instanceof IMSystemMessage))
		{
			DTLog.e("!(data instanceof IMSystemMessage)");
		}
		else
		{
			IMSystemMessage systemMessage = (IMSystemMessage) data;
			if (MyselfFacade.getLoginStatus() != IMMyself.LoginStatus.Logined) // 如果没有登录成功
			{
			}
			else if (IMPrivateMyself.getInstance().getUID() == 0L)
			{
				DTLog.e("IMPrivateMyself.getInstance().getUID() == 0");
			}
			else
			{
				if (MyselfFacade.receiveTextListener != null)
				{
					DTLog.d("onReceiveText");
					MyselfFacade.receiveTextListener.onReceiveSystemText(systemMessage.mContent, systemMessage.mServerSendTime);
				}
				if (MyselfFacade.imMyselfListener != null)
				{
					DTLog.d("sListener onReceiveText");
					MyselfFacade.imMyselfListener.onReceiveSystemText(systemMessage.mContent, systemMessage.mServerSendTime);
				}
			}
		}
	}
}
