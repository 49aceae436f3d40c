/*
 * Failure callback for the cid existence check. It logs the error code and reply data as a
 * warning, then fails the owning CidExistCheckTask with one fixed message whatever the error was.
 */
package am.imsdk.customerservice;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class CidCheckFailHandler
    implements RequestCallback
{
  private CidExistCheckTask owner;

  CidCheckFailHandler(CidExistCheckTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onCommonFailed(RequestError error, long errorCode, JSONObject data)
  {
    DTLog.w("IMCmdCheckCidExist onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + data);
    this.owner.failWith("check cid failed");
  }
}
