package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Failure callback for the single team-info request; it fails the update task.
 */
final class TeamUpdateFailHandler
    implements RequestCallback
{
  private TeamUpdateTask owner;

  TeamUpdateFailHandler(TeamUpdateTask paramTeamUpdateTask)
  {
    this.owner = paramTeamUpdateTask;
  }

  @Override
  public final void onCommonFailed(RequestError paramRequestError, long paramLong, JSONObject paramJSONObject)
  {
    this.owner.failWithError(paramRequestError);
    DTLog.w("IMCmdTeamGetInfo onCommonFailed errorCode=" + paramLong + " errorJsonObject=" + paramJSONObject);
  }
}
