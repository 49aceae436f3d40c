/*
 * Success callback for one team-info batch sent in TeamSyncTask step 2. It converts each
 * teaminfolist entry into a TeamInfo appended to the shared teams list, then counts the batch off
 * pendingBatches. The reply that brings the counter to zero advances to step 3, so teams holds
 * every batch's results before members are fetched.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamInfoRecvHandler
    implements ResponseListener
{
  private TeamSyncTask owner;

  TeamInfoRecvHandler(TeamSyncTask owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onRecvEnd(JSONObject body)
      throws JSONException
  {
    JSONArray localJSONArray = body.getJSONArray("teaminfolist");
    int i;
    if (localJSONArray.length() != 0)
    {
      for (i = 0; i < localJSONArray.length(); i++) {
        // uid, teamid, teamname and maxcount are read without a has check, so an entry missing any
        // of them throws JSONException and this batch is never counted off. teamtype, recvpushmsg,
        // coreinfo and exinfo are optional.
        JSONObject localJSONObject = localJSONArray.getJSONObject(i);
        TeamInfo localTeamInfo = new TeamInfo();
        // "uid" is the team's owner; the rest of the sync keys on the team id.
        localTeamInfo.setOwnerUid(localJSONObject.getLong("uid"));
        localTeamInfo.setTeamId(localJSONObject.getLong("teamid"));
        localTeamInfo.setName(localJSONObject.getString("teamname"));

        if (localJSONObject.has("teamtype")) {
          localTeamInfo.setType(localJSONObject.getInt("teamtype"));
        }
        localTeamInfo.setCapacity(localJSONObject.getInt("maxcount"));

        if (localJSONObject.has("recvpushmsg")) {
          localTeamInfo.setStatus(localJSONObject.getInt("recvpushmsg"));
        }

        if (localJSONObject.has("coreinfo")) {
          localTeamInfo.setDescription(localJSONObject.getString("coreinfo"));
        }

        if (localJSONObject.has("exinfo")) {
          localTeamInfo.setAnnouncement(localJSONObject.getString("exinfo"));
        }

        this.owner.teams.add(localTeamInfo);
      }

      this.owner.pendingBatches = this.owner.pendingBatches - 1;
      if (this.owner.pendingBatches <= 0)
        this.owner.nextStep();
    }
    else {
      // An empty reply still counts as a finished batch. With two batches, pendingBatches goes
      // from 2 to 1 on the first reply and from 1 to 0 on the second, which calls nextStep.
      this.owner.pendingBatches = this.owner.pendingBatches - 1;
      if (this.owner.pendingBatches <= 0)
        this.owner.nextStep();
    }
  }
}
