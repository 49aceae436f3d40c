/*
 * Listens for SOCKET_UPDATED on behalf of one LoginManager. Once the socket is connected it moves
 * the manager from step 1 to the sending step, and if the socket has no status it calls connect
 * again.
 */
package am.imsdk.login;

import am.core.network.socket.command.SocketStatusHolder.SocketStatus;
import am.imsdk.command.CmdFactory;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.util.Observable;
import java.util.Observer;

final class LoginStateObserver implements Observer
{
	private LoginManager manager;
	
	LoginStateObserver(LoginManager manager)
	{
		this.manager = manager;
	}
	
    @Override
    public final void update(Observable observable, Object data)
    {
    	// Unregisters itself once its manager has finished or is no longer the current instance,
    	// so stale attempts stop reacting.
    	if(manager.isOver() || LoginManager.getInstance() != manager)
    	{
    		DTNotificationCenter.getInstance().removeObserver(this);
    	}
        else if(CmdFactory.getInstance().getSocketStatus() == SocketStatus.Connected)
        {
            DTLog.d("====getCurrentStep():" + manager.getStep());
            
            // Only step 1 advances; later socket updates while sending are ignored.
            if(manager.getStep() == 1)
            {
            	manager.nextStep();
            }
            else
            {
                return;
            }
        }
        else if(CmdFactory.getInstance().getSocketStatus() == SocketStatus.None)
        {
        	CmdFactory.getInstance().connect();
        }
    }
}
