/*
 * Success callback for TeamSyncTask step 1 that merges the reply's teamidlist into teamIds and
 * advances to step 2.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.ResponseListener;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamGetAllRecvHandler
    implements ResponseListener
{
  private TeamSyncTask owner;

  TeamGetAllRecvHandler(TeamSyncTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onRecvEnd(JSONObject body)
      throws JSONException
  {
    // ignore replies that belong to a different logged-in user
    if (this.owner.getUid() != IMPrivateMyself.getInstance().getUID())
    {
      return;
    }

    DTLog.d("IMCmdTeamGetAll onRecvEnd jsonObject=" + body);

    // teamidlist is required; without it getJSONArray throws JSONException and this handler never
    // advances. Ids already present are skipped, so a list of 5, 7, 5 leaves teamIds as 5, 7.
    JSONArray localJSONArray = body.getJSONArray("teamidlist");
    for (int i = 0; i < localJSONArray.length(); i++) {
      long teamId = localJSONArray.getLong(i);
      if (this.owner.teamIds.contains(Long.valueOf(teamId)))
        continue;
      this.owner.teamIds.add(Long.valueOf(teamId));
    }

    this.owner.nextStep();
  }
}
