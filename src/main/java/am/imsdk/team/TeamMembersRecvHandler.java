/*
 * Success callback for one team's member request in TeamSyncTask step 3. It stores the reply's
 * member uids on the TeamInfo at index and advances to step 4 once pendingMemberLists reaches
 * zero.
 */
package am.imsdk.team;

import am.base.lib.net.cmd.NetRequest.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TeamMembersRecvHandler
    implements ResponseListener
{
  private TeamSyncTask owner;
  private final int index;

  TeamMembersRecvHandler(TeamSyncTask owner, int index)
  {
    this.owner = owner;
    this.index = index;
  }

  @Override
  public final void onRecvEnd(JSONObject body)
      throws JSONException
  {
    JSONArray localJSONArray = body.getJSONArray("members");
    ArrayList localArrayList = new ArrayList();
    for (int i = 0; i < localJSONArray.length(); i++) {
      long uid = localJSONArray.getLong(i);
      localArrayList.add(Long.valueOf(uid));
    }
    ((TeamInfo)this.owner.teams.get(this.index)).setMembers(localArrayList);

    this.owner.pendingMemberLists = this.owner.pendingMemberLists - 1;
    if (this.owner.pendingMemberLists <= 0)
      this.owner.nextStep();
  }
}
