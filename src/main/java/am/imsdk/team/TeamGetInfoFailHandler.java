package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Failure callback for a team-info batch; a single failed batch fails the whole sync.
 */
final class TeamGetInfoFailHandler
    implements RequestCallback
{
  private TeamSyncTask owner;

  TeamGetInfoFailHandler(TeamSyncTask paramTeamSyncTask)
  {
    this.owner = paramTeamSyncTask;
  }

  @Override
  public final void onCommonFailed(RequestError paramRequestError, long paramLong, JSONObject paramJSONObject)
  {
    this.owner.failWithError(paramRequestError);
    DTLog.w("IMCmdTeamGetInfo onCommonFailed errorCode=" + paramLong + " errorJsonObject=" + paramJSONObject);
  }
}
