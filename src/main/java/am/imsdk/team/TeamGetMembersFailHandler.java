package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

/**
 * Failure callback for a member-list request; it fails the whole sync.
 */
final class TeamGetMembersFailHandler
    implements RequestCallback
{
  private TeamSyncTask owner;

  TeamGetMembersFailHandler(TeamSyncTask paramTeamSyncTask)
  {
    this.owner = paramTeamSyncTask;
  }

  @Override
  public final void onCommonFailed(RequestError paramRequestError, long paramLong, JSONObject paramJSONObject)
  {
    this.owner.failWithError(paramRequestError);
    DTLog.w("IMCmdTeamGetMembers onCommonFailed errorCode=" + paramLong + " errorJsonObject=" + paramJSONObject);
  }
}
