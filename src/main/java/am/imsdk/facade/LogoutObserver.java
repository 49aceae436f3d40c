/*
 * Handles a logout notification, but only while the user is logged in or auto-login is in
 * progress; otherwise it does nothing. It clears and saves the last-login user ID, sets the status
 * to None, clears the command factory, then calls onDisconnected(true) on both connection
 * listeners.
 */
package am.imsdk.facade;

import am.imsdk.command.CmdFactory;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.IMPrivateMyself;

import imsdk.data.IMMyself;

import java.util.Observable;
import java.util.Observer;

final class LogoutObserver implements Observer
{
	@Override
	public final void update(Observable observable, Object data)
	{
		if (IMPrivateMyself.getInstance().isLogined() || IMPrivateMyself.getInstance().getLoginStatus() == IMMyself.LoginStatus.AutoLogining)
		{
			// 清空应用设置里的LastLonginCustomUserID
			IMAppSettings.getInstance().mLastLoginCustomUserID = "";
			IMAppSettings.getInstance().saveFile();
			
			IMPrivateMyself.getInstance().setLoginStatus(IMMyself.LoginStatus.None);
			
			CmdFactory.getInstance().clear();
			
			if (MyselfFacade.connectionChangedListener != null)
				MyselfFacade.connectionChangedListener.onDisconnected(true);
			if (MyselfFacade.imMyselfListener != null)
				MyselfFacade.imMyselfListener.onDisconnected(true);
		}
	}
}
