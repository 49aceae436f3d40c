/*
 * Refreshes every team of the logged-in user in five steps, each started by runStep and ended when
 * a reply handler calls nextStep. Step 1 fetches team ids, step 2 fetches team info in batches,
 * step 3 fetches each team's member uids, and step 4 fetches custom user IDs for members not known
 * locally. Step 5 writes the results into the local team store and drops teams that vanished. The
 * pending counters let the last of several parallel replies advance the step, and any failed
 * request fails the whole task through failWithError.
 */
package am.imsdk.team;

import am.imsdk.action.BaseAction;
import am.imsdk.command.team.TeamGetAllRequest;
import am.imsdk.command.team.TeamGetInfoRequest;
import am.imsdk.command.team.TeamGetMembersRequest;
import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.teaminfo.IMPrivateTeamInfo;
import am.imsdk.model.teaminfo.IMTeamsMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;

import java.util.ArrayList;
import java.util.List;

public final class TeamSyncTask extends BaseAction
{
  /**
   * Ids from step 1, without duplicates; removeDeletedTeams trims this list in place in step 5.
   */
  ArrayList teamIds = new ArrayList();

  /**
   * TeamInfo objects from step 2 in reply order, which the step 3 handlers address by index.
   */
  List teams = new ArrayList();

  /**
   * Outstanding requests for steps 3, 4 and 2. Each step sets its counter to the number of
   * requests it sends, and the matching handler advances when the counter reaches zero.
   */
  int pendingMemberLists;
  int pendingCidBatches;
  int pendingBatches;
  private List missingUids = new ArrayList();

  public TeamSyncTask()
  {
    this.stepCount = 5;
  }

  /**
   * Every id that came back with info in teams is struck from teamIds, and each id left over is
   * removed from the user's teams, with the user file saved after each removal that removeTeam
   * reports. For example, teamIds 1, 2, 3 with info only for 1 and 3 removes team 2.
   */
  private void removeDeletedTeams() {
    ArrayList localArrayList = this.teamIds;
    for (int i = 0; i < this.teams.size(); i++) {
      if (localArrayList.contains(Long.valueOf(((TeamInfo)this.teams.get(i)).getTeamId())))
      {
        localArrayList.remove(Long.valueOf(((TeamInfo)this.teams.get(i)).getTeamId()));
      }
    }
    if (localArrayList.size() == 0)
      return;
    for (int i = 0; i < localArrayList.size(); i++) {
      long teamId = ((Long)localArrayList.get(i)).longValue();
      if (!IMPrivateMyself.getInstance().removeTeam(teamId))
        continue;
      IMPrivateMyself.getInstance().saveFile();
    }
  }

  @Override
  public final void runStep(int step)
  {
    switch (step)
    {
    default:
      return;
    case 1:
      TeamGetAllRequest localTeamGetAllRequest = new TeamGetAllRequest();
      localTeamGetAllRequest.requestCallback = new TeamGetAllFailHandler(this);
      localTeamGetAllRequest.responseListener = new TeamGetAllRecvHandler(this);
      localTeamGetAllRequest.uid = IMPrivateMyself.getInstance().getUID();
      localTeamGetAllRequest.send();

      break;
    case 2:
      // With no team ids, steps 2 to 4 each pass straight on, and step 5 then only removes deleted
      // teams before completing.
      if (this.teamIds.size() == 0) {
        nextStep();
        return;
      }
      // group the team ids into batches of four per request
      List batches = new ArrayList();
      Long[] batch = null;
      for (int i = 0; i < this.teamIds.size(); i++) {
        // A new four-slot array starts at every multiple of 4 and is stored when full or at the
        // last id. Six ids therefore give [a, b, c, d] and [e, f, null, null], and the null slots
        // are skipped when each request is built.
        if (i % 4 == 0) {
          batch = new Long[4];
        }
        batch[(i % 4)] = ((Long)this.teamIds.get(i));
        if (i % 4 == 3)
          batches.add(batch);
        else if (i == this.teamIds.size() - 1)
          batches.add(batch);
      }
      // One TeamInfoRecvHandler per batch decrements this; in the six-id example it starts at 2.
      this.pendingBatches = batches.size();
      for (int i = 0; i < batches.size(); i++) {
        TeamGetInfoRequest localTeamGetInfoRequest = new TeamGetInfoRequest();
        Long[] ids = (Long[])batches.get(i);
        for (int j = 0; j < ids.length; j++) {
          if (ids[j] == null)
            continue;
          localTeamGetInfoRequest.addTeamID(ids[j].longValue());
        }

        localTeamGetInfoRequest.requestCallback = new TeamGetInfoFailHandler(this);
        localTeamGetInfoRequest.responseListener = new TeamInfoRecvHandler(this);
        localTeamGetInfoRequest.send();
      }
      break;
    case 3:
      if (this.teams.size() == 0) {
        nextStep();
        return;
      }
      // One member request is sent per team, and each TeamMembersRecvHandler gets k so it writes
      // back to the same position in teams.
      this.pendingMemberLists = this.teams.size();
      for (int k = 0; k < this.teams.size(); k++) {
        TeamGetMembersRequest localTeamGetMembersRequest = new TeamGetMembersRequest();
        localTeamGetMembersRequest.requestCallback = new TeamGetMembersFailHandler(this);
        localTeamGetMembersRequest.responseListener = new TeamMembersRecvHandler(this, k);
        localTeamGetMembersRequest.teamID = ((TeamInfo)this.teams.get(k)).getTeamId();

        localTeamGetMembersRequest.send();
      }
      break;
    case 4:
      if (this.teams.size() == 0) {
        nextStep();
        return;
      }
      this.missingUids.clear();
      for (int t = 0; t < this.teams.size(); t++)
      {
        ArrayList localArrayList = ((TeamInfo)this.teams.get(t)).getMembers();
        for (int j = 0; j < localArrayList.size(); j++) {
          long uid = ((Long)localArrayList.get(j)).longValue();

          // An empty custom user ID marks a member not yet resolved locally. A uid in several
          // teams is queued once per team it appears in.
          String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
          if (customUserID.length() != 0)
            continue;
          this.missingUids.add(Long.valueOf(uid));
        }

      }

      if (this.missingUids.size() == 0) {
        nextStep();
        return;
      }
      // partitionList is given a size of 100, and one BatchCustomIdRequest asking for the cid
      // property is sent per resulting list. UserInfoRecvHandler advances to step 5 when
      // pendingCidBatches reaches zero.
      List uidBatches = partitionList(this.missingUids, 100);
      this.pendingCidBatches = uidBatches.size();
      for (int i = 0; i < uidBatches.size(); i++) {
        List uidBatch = (List)uidBatches.get(i);

        BatchCustomIdRequest localBatchCustomIdRequest = new BatchCustomIdRequest();
        localBatchCustomIdRequest.addProperty("cid");
        localBatchCustomIdRequest.requestCallback = new UserGetInfoFailHandler(this);
        localBatchCustomIdRequest.responseListener = new UserInfoRecvHandler(this);
        for (int j = 0; j < uidBatch.size(); j++)
          localBatchCustomIdRequest.addUID(((Long)uidBatch.get(j)).longValue());
        localBatchCustomIdRequest.send();
      }
      break;
    case 5:
      if (this.teams.size() == 0) {
        removeDeletedTeams();
        complete();
      } else {
        removeDeletedTeams();
        for (int i = 0; i < this.teams.size(); i++)
        {
          TeamInfo localTeamInfo = (TeamInfo)this.teams.get(i);

          // The owner uid, the reply's "uid", is taken as both founder and owner.
          IMPrivateTeamInfo localIMPrivateTeamInfo = IMTeamsMgr.getInstance().getTeamInfo(localTeamInfo.getTeamId());

          localIMPrivateTeamInfo.mTeamType = IMPrivateTeamInfo.TeamType.fromInt(localTeamInfo.getType());
          localIMPrivateTeamInfo.mTeamName = localTeamInfo.getName();
          localIMPrivateTeamInfo.mFounderUID = localTeamInfo.getOwnerUid();
          localIMPrivateTeamInfo.mOwnerUID = localTeamInfo.getOwnerUid();
          localIMPrivateTeamInfo.mCoreInfo = localTeamInfo.getDescription();
          localIMPrivateTeamInfo.mExInfo = localTeamInfo.getAnnouncement();
          localIMPrivateTeamInfo.mMaxCount = localTeamInfo.getCapacity();
          localIMPrivateTeamInfo.setUIDList(localTeamInfo.getMembers());
          localIMPrivateTeamInfo.saveFile();

          // Each written team is added to the user's team ids, and a TeamUpdated notification
          // carrying its id is posted.
          IMPrivateMyself.getInstance().addTeamID(localTeamInfo.getTeamId());

          DTNotificationCenter.getInstance().postNotification("TeamUpdated:" + localTeamInfo.getTeamId());
        }

        complete();
        return;
      }
      break;
    }
  }

  @Override
  public final void checkParams()
  {
    this.teamIds.clear();
    this.teams.clear();

    // A logged-out user or a zero uid fails the task with an internal error. Otherwise stepCount
    // stays at the 5 set in the constructor.
    if (!IMPrivateMyself.getInstance().isLogined()) {
      DTLog.w("doneWithIMSDKError!");
      failInternal();
      return;
    }

    if (IMPrivateMyself.getInstance().getUID() == 0L) {
      DTLog.w("doneWithIMSDKError!");
      failInternal();
      return;
    }
  }

  @Override
  public final void onDone()
  {
    IMPrivateMyself.getInstance().saveFile();
  }
}
