/*
 * Reacts to login status changes. When the current status is Reconnecting, both connection
 * listeners get onDisconnected(false), whereas logout passes true. The status listener then
 * receives the notification's LoginStatus together with the facade's current status; data that is
 * not a LoginStatus is only logged.
 */
package am.imsdk.facade;

import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class LoginStatusObserver implements Observer
{
	@Override
	public final void update(Observable o, Object data)
	{
		if (IMPrivateMyself.getInstance().getLoginStatus() == IMMyself.LoginStatus.Reconnecting)
		{
			if (MyselfFacade.connectionChangedListener != null)
				MyselfFacade.connectionChangedListener.onDisconnected(false);
			if (MyselfFacade.imMyselfListener != null)
				MyselfFacade.imMyselfListener.onDisconnected(false);
		}
		
		if (MyselfFacade.loginStatusChangedListener != null)
		{
			if (!(data instanceof IMMyself.LoginStatus))
			{
				DTLog.e("!(data instanceof LoginStatus)");
			}
			else
			{
				IMMyself.LoginStatus loginStatus = (IMMyself.LoginStatus) data;
				
				MyselfFacade.loginStatusChangedListener.onLoginStatusChanged(loginStatus, MyselfFacade.getLoginStatus());
			}
		}
	}
}
