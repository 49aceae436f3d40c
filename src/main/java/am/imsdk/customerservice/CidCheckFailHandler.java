package am.imsdk.customerservice;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Failure callback for the cid existence request; any error fails the owning task.
 */
final class CidCheckFailHandler
    implements RequestCallback
{
  private CidExistCheckTask owner;

  CidCheckFailHandler(CidExistCheckTask paramCidExistCheckTask)
  {
    this.owner = paramCidExistCheckTask;
  }

  @Override
  public final void onCommonFailed(RequestError paramRequestError, long paramLong, JSONObject paramJSONObject)
  {
    // The logged error code is not used to choose the failure message.
    DTLog.w("IMCmdCheckCidExist onCommonFailed errorCode=" + paramLong + " errorJsonObject=" + paramJSONObject);
    this.owner.failWith("check cid failed");
  }
}
