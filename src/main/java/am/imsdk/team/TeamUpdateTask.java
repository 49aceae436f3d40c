/*
 * Refreshes one team, given by teamId, in two steps. Step 1 sends the team-info and member-list
 * requests together, and the info reply advances only once memberListLoaded, written by
 * setMemberListLoaded, is true. Step 2 looks up custom user IDs for members not known locally.
 * onDone then parses teamInfoJson into the local team record, saves the member uids, and posts a
 * TeamUpdated notification.
 */
package am.imsdk.team;

import am.imsdk.action.BaseAction;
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TeamUpdateTask extends BaseAction
{
  /**
   * Must be positive, or checkParams fails the task.
   */
  public long teamId;
  JSONObject teamInfoJson;
  boolean teamInfoLoaded = false;
  boolean memberListLoaded = false;
  /**
   * Member uids read by step 2 and stored on the team in onDone; elements are expected to be Long.
   */
  ArrayList uids = new ArrayList();
  /**
   * Number of custom-id batch requests sent in step 2.
   */
  int pendingBatches = 0;

  public TeamUpdateTask()
  {
    this.stepCount = 2;
  }

  final void setMemberListLoaded(boolean loaded)
  {
    this.memberListLoaded = loaded;
  }

  @Override
  public final void runStep(int step)
  {
    switch (step)
    {
    default:
      return;
    case 1:
      TeamGetInfoRequest localTeamGetInfoRequest = new TeamGetInfoRequest();

      localTeamGetInfoRequest.requestCallback = new TeamUpdateFailHandler(this);
      localTeamGetInfoRequest.responseListener = new TeamUpdateRecvHandler(this);
      localTeamGetInfoRequest.addTeamID(this.teamId);
      localTeamGetInfoRequest.send();

      TeamGetMembersRequest localTeamGetMembersRequest = new TeamGetMembersRequest();
      localTeamGetMembersRequest.requestCallback = new TeamMembersFailCallback(this);
      localTeamGetMembersRequest.responseListener = new TeamMembersRecvCallback(this);
      localTeamGetMembersRequest.teamID = this.teamId;
      localTeamGetMembersRequest.send();
      break;
    case 2:
      // With no member uids the task completes at once, and onDone then logs an error and skips
      // saving.
      if (this.uids.size() == 0) {
        complete();
        DTLog.w("IMActionTeamUpdate mAryUIDs.size()=0  return done()");
        return;
      }
      List missingUids = new ArrayList();
      for (Iterator localIterator = this.uids.iterator(); localIterator.hasNext(); ) {
        long uid = ((Long)localIterator.next()).longValue();
        // A zero uid is logged and left out of the lookup.
        if (uid == 0L) {
          DTLog.e("uid == 0");
          continue;
        }

        String customUserID = IMUsersMgr.getInstance().getCustomUserID(uid);
        if (customUserID.length() != 0)
          continue;
        missingUids.add(Long.valueOf(uid));
      }

      if (missingUids.size() == 0) {
        DTLog.d("IMActionTeamUpdate mAryUIDs already exist and done()");
        complete();
        return;
      }
      // Missing uids go out in lists produced by partitionList with size 100, one
      // BatchCustomIdRequest per list, each asking only for the cid property.
      List uidBatches = partitionList(missingUids, 100);
      this.pendingBatches = uidBatches.size();
      for (int i = 0; i < uidBatches.size(); i++) {
        List uidBatch = (List)uidBatches.get(i);

        BatchCustomIdRequest localBatchCustomIdRequest = new BatchCustomIdRequest();
        localBatchCustomIdRequest.addProperty("cid");
        localBatchCustomIdRequest.requestCallback = new TeamUserInfoFailCallback(this);
        localBatchCustomIdRequest.responseListener = new TeamUserInfoRecvCallback(this);
        for (int j = 0; j < uidBatch.size(); j++)
          localBatchCustomIdRequest.addUID(((Long)uidBatch.get(j)).longValue());
        localBatchCustomIdRequest.send();
      }

      break;
    }
  }

  @Override
  public final void checkParams()
  {
    if (this.teamId <= 0L) {
      DTLog.w("doneWithIMSDKError!");
      failInternal();
    }
  }

  @Override
  public final void onDone() {
    // The record for teamId comes from IMTeamsMgr and is filled from teamInfoJson. A JSONException
    // there is logged and ends onDone, so neither members nor the notification are written.
    IMPrivateTeamInfo localIMPrivateTeamInfo = IMTeamsMgr.getInstance().getTeamInfo(this.teamId);

    DTLog.d("IMActionTeamUpdate onActionDone mJsonObjectTeamInfo=" + this.teamInfoJson + " \n mAryUIDs.size=" + this.uids.size());
    try
    {
      localIMPrivateTeamInfo.parseServerData(this.teamInfoJson);
    }
    catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
      DTLog.e("teamInfo.parseServerData , mJsonObjectTeamInfo=" + this.teamInfoJson);
      return;
    }

    if (this.uids.size() == 0) {
      DTLog.e("mAryUIDs.size() == 0");
    } else {
      // The uid list is set only when non-empty. The record is then saved, the team id is added to
      // the user's teams, and TeamUpdated followed by the team id is posted.
      localIMPrivateTeamInfo.setUIDList(this.uids);
      localIMPrivateTeamInfo.saveFile();
      IMPrivateMyself.getInstance().addTeamID(this.teamId);
      DTNotificationCenter.getInstance().postNotification("TeamUpdated:" + this.teamId);
    }
  }
}
