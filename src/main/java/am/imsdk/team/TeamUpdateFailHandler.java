/*
 * Failure callback for the team-info request of TeamUpdateTask. It fails the task with the
 * RequestError, then logs the code and data.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class TeamUpdateFailHandler
    implements RequestCallback
{
  private TeamUpdateTask owner;

  TeamUpdateFailHandler(TeamUpdateTask owner)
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
