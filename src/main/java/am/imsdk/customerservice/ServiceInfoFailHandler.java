/*
 * Failure callback for the service-number info request of ServiceInfoTask. After logging, error
 * code 115 fails the task with the message "ServiceID don't Exist", and any other code is passed
 * to failServer.
 */
package am.imsdk.customerservice;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class ServiceInfoFailHandler
    implements RequestCallback
{
  private ServiceInfoTask owner;

  ServiceInfoFailHandler(ServiceInfoTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onCommonFailed(RequestError error, long errorCode, JSONObject data)
  {
    DTLog.w("IMCmdGetServiceInfo onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + data);
    if (errorCode == 115L)
      this.owner.failWith("ServiceID don't Exist");
    else
      this.owner.failServer();
  }
}
