/*
 * Failure callback for a team-info batch request in TeamSyncTask step 2. It fails the whole task
 * with the RequestError, whichever batch failed, then logs the code and data.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class TeamGetInfoFailHandler
    implements RequestCallback
{
  private TeamSyncTask owner;

  TeamGetInfoFailHandler(TeamSyncTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onCommonFailed(RequestError error, long errorCode, JSONObject data)
  {
    this.owner.failWithError(error);
    DTLog.w("IMCmdTeamGetInfo onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + data);
  }
}
