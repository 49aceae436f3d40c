/*
 * Failure callback for one team's member-list request in TeamSyncTask step 3. It fails the whole
 * task with the RequestError, whichever team the request was for, then logs the error code and
 * reply data.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class TeamGetMembersFailHandler
    implements RequestCallback
{
  private TeamSyncTask owner;

  TeamGetMembersFailHandler(TeamSyncTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onCommonFailed(RequestError error, long errorCode, JSONObject data)
  {
    this.owner.failWithError(error);
    DTLog.w("IMCmdTeamGetMembers onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + data);
  }
}
