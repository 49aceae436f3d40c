package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Failure callback for a cid lookup batch; it fails the whole sync.
 */
final class UserGetInfoFailHandler
    implements RequestCallback
{
  private TeamSyncTask owner;

  UserGetInfoFailHandler(TeamSyncTask paramTeamSyncTask)
  {
    this.owner = paramTeamSyncTask;
  }

  @Override
  public final void onCommonFailed(RequestError paramRequestError, long paramLong, JSONObject paramJSONObject)
  {
    this.owner.failWithError(paramRequestError);
    DTLog.e("IMCmdUserGetInfo onCommonFailed errorCode=" + paramLong + " errorJsonObject=" + paramJSONObject);
  }
}
