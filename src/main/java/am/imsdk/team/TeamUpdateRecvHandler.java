/*
 * Success callback for the team-info request of TeamUpdateTask. It checks the reply and stores the
 * single team object in teamInfoJson for onDone to parse.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamUpdateRecvHandler
    implements ResponseListener
{
  private TeamUpdateTask owner;

  TeamUpdateRecvHandler(TeamUpdateTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onRecvEnd(JSONObject body)
      throws JSONException
  {
    JSONArray localJSONArray = body.getJSONArray("teaminfolist");
    // An empty list means the team is gone, so it is removed locally and the task fails.
    if (localJSONArray.length() == 0) {
      if (IMPrivateMyself.getInstance().removeTeam(this.owner.teamId))
        IMPrivateMyself.getInstance().saveFile();
      this.owner.failServer();
      return;
    }
    // More than one entry, a zero teamid, or a teamid other than the requested one each fail the
    // task. Only a reply about exactly the requested team goes on.
    if (localJSONArray.length() != 1) {
      DTLog.w("doneWithIMSDKError!");
      this.owner.failInternal();
      return;
    }
    this.owner.teamInfoJson = ((JSONObject)localJSONArray.get(0));

    if (!((this.owner.teamInfoJson instanceof JSONObject))) {
      DTLog.w("doneWithIMSDKError!");
      this.owner.failInternal();
      return;
    }
    long teamId = this.owner.teamInfoJson.getLong("teamid");
    if (teamId == 0L) {
      this.owner.failServer();
      return;
    }
    if (teamId != this.owner.teamId) {
      DTLog.w("doneWithIMSDKError!");
      this.owner.failInternal();
      return;
    }
    // Both step 1 requests are sent together, so their replies can come in either order. This one
    // advances to step 2 only if memberListLoaded is already set; otherwise it just records
    // teamInfoLoaded.
    this.owner.teamInfoLoaded = true;
    if (this.owner.memberListLoaded)
      this.owner.nextStep();
  }
}
