/*
 * Observer for socket status changes that logs the login and socket states. While logged in, it
 * calls MyselfFacade.checkReconnect when the socket status is None or Connecting; Connected is
 * only logged.
 */
package am.imsdk.facade;

import am.imsdk.command.CmdFactory;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class SocketStatusObserver implements Observer {

    @Override
    public final void update(Observable observable, Object data) {
        DTLog.d("sSocketUpdatedObserver");

        DTLog.d("IMPrivateMyself.getInstance().getLoginStatus():"
                + IMPrivateMyself.getInstance().getLoginStatus());

        DTLog.d("IMSocket.getInstance().getStatus():"
                + CmdFactory.getInstance().getSocketStatus());

        // Any login status other than Logined does nothing beyond the debug logs above.
        switch (IMPrivateMyself.getInstance().getLoginStatus()) {
            case Logined:
                // Socket statuses other than the three named fall to default and trigger nothing.
                switch (CmdFactory.getInstance().getSocketStatus()) {
                    case None:
                    case Connecting:
                        MyselfFacade.checkReconnect();
                        break;
                    case Connected:
                        DTLog.wi("IMSocket.getInstance().getStatus()=Connected");
                        break;
                    default:
                        break;
                }
            default:
                break;
        }

    }

}
