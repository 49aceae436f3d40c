/*
 * Failure callback for a custom-id batch request in TeamSyncTask step 4. It fails the whole task
 * with the RequestError, then logs the code and data at error level.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.RequestCallback;
import am.base.lib.net.cmd.NetRequest.RequestError;
import am.imsdk.t.DTLog;

import org.json.JSONObject;

final class UserGetInfoFailHandler
    implements RequestCallback
{
  private TeamSyncTask owner;

  UserGetInfoFailHandler(TeamSyncTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onCommonFailed(RequestError error, long errorCode, JSONObject data)
  {
    this.owner.failWithError(error);
    DTLog.e("IMCmdUserGetInfo onCommonFailed errorCode=" + errorCode + " errorJsonObject=" + data);
  }
}
