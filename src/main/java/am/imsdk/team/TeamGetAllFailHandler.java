/*
 * Failure callback for the team-list request of TeamSyncTask step 1. It fails the task with the
 * received RequestError first, then logs the error code and reply data.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class TeamGetAllFailHandler
    implements RequestCallback
{
  private TeamSyncTask owner;

  TeamGetAllFailHandler(TeamSyncTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onCommonFailed(RequestError error, long errorCode, JSONObject data)
  {
    this.owner.failWithError(error);
    DTLog.w("IMCmdTeamGetAll onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + data);
  }
}
