/*
 * Success callback for step 1 of ServiceInfoTask. It ignores the reply body, puts the uids held on
 * the request it was built with into serviceUids, and advances the task to step 2.
 */
package am.imsdk.customerservice;

import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.command.user.UidBatchRequest;

import org.json.JSONObject;

final class ServiceUidRecvHandler
    implements ResponseListener
{
  private ServiceInfoTask owner;
  private final UidBatchRequest request;

  ServiceUidRecvHandler(ServiceInfoTask owner, UidBatchRequest request)
  {
    this.owner = owner;
    this.request = request;
  }

  @Override
  public final void onRecvEnd(JSONObject body)
  {
    this.owner.serviceUids = this.request.uids;
    this.owner.nextStep();
  }
}
