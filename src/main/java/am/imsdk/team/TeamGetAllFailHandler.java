package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Failure callback for the list-all-teams request; it fails the sync with the request error.
 */
final class TeamGetAllFailHandler
    implements RequestCallback
{
  private TeamSyncTask owner;

  TeamGetAllFailHandler(TeamSyncTask paramTeamSyncTask)
  {
    this.owner = paramTeamSyncTask;
  }

  @Override
  public final void onCommonFailed(RequestError paramRequestError, long paramLong, JSONObject paramJSONObject)
  {
    this.owner.failWithError(paramRequestError);
    DTLog.w("IMCmdTeamGetAll onCommonFailed errorCode=" + paramLong + " errorJsonObject=" + paramJSONObject);
  }
}
