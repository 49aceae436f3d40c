/*
 * Failure callback for the uid lookup in step 1 of ServiceInfoTask. After logging, error code 102
 * fails the task with "ServiceID don't Exist", and every other code goes to failServer.
 */
package am.imsdk.customerservice;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class ServiceUidFailHandler
    implements RequestCallback
{
  private ServiceInfoTask owner;

  ServiceUidFailHandler(ServiceInfoTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onCommonFailed(RequestError error, long errorCode, JSONObject data)
  {
    DTLog.w("IMCmdUserGetUID onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + data);
    if (errorCode == 102L)
      this.owner.failWith("ServiceID don't Exist");
    else
      this.owner.failServer();
  }
}
