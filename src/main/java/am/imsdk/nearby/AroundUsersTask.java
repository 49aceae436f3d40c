/*
 * Loads one further page of nearby users into the shared IMPrivateAroundUsers list, in two steps.
 * checkParams reads the page number and marks the list Paging. Step 1 sends an AroundGetCmd at the
 * list's stored coordinates, and UsersRecvCallback parses the reply through loadUserLocations and
 * moves to step 2. Step 2 requests profiles that are not cached yet in batches, and
 * UsersCountCallback counts the replies down to complete. onDone appends the page only while the
 * state is still Paging, and onFailed returns Paging to Normal.
 */
package am.imsdk.nearby;

import am.imsdk.action.BaseAction;
import am.imsdk.command.around.AroundGetCmd;
import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.community.parse.TextUtils;
import am.imsdk.model.IMPrivateAroundUsers;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AroundUsersTask
		extends
			BaseAction
{
	private int	page;
	
	/**
	 * Uids of the page in reply order, except that the current user's uid is moved to the front.
	 */
	ArrayList	uids	= new ArrayList();
	/**
	 * Number of profile batch requests still awaiting a reply; step 2 sets it and
	 * UsersCountCallback decrements it.
	 */
	int		pendingCount	= 0;
	
	public AroundUsersTask()
	{
		stepCount = 2;
	}
	
	/**
	 * Updates each listed user's cached coordinates, mapping xpos to longitude and ypos to
	 * latitude, and saves the profile before recording the uid.
	 */
	void loadUserLocations(JSONObject json) throws JSONException
	{
		JSONArray userlocations = json.getJSONArray("userlocations");
		int len = userlocations.length();
		for (int i = 0; i < len; ++i)
		{
			JSONObject userlocation = (JSONObject) userlocations.get(i);
			long uid = userlocation.getLong("uid");
			// A zero uid is treated as a bad server reply; entries read before it stay in uids.
			if (uid == 0)
			{
				failServer();
				break;
			}
			IMPrivateUserInfo userInfo = IMUsersMgr.getInstance()
					.getUserInfo(uid);
			userInfo.mLongitude = userlocation.getDouble("xpos");
			userInfo.mLatitude = userlocation.getDouble("ypos");
			userInfo.saveFile();
			
			if (uid == IMPrivateMyself.getInstance().getUID())
			{
				uids.add(0, uid);
			}
			else
			{
				uids.add(uid);
			}
		}
	}
	
	@Override
	public final void runStep(int step) {
    switch (step)
    {
      case 1:
        AroundGetCmd cmd = new AroundGetCmd();
        cmd.xPos = IMPrivateAroundUsers.getInstance().mLongitude;
        cmd.yPos = IMPrivateAroundUsers.getInstance().mLatitude;
        cmd.page = page;
        cmd.requestCallback = new AroundFailCallback(this);
        cmd.responseListener = new UsersRecvCallback(this);
        cmd.send();
        break;
      case 2:
        List missingUids = new ArrayList();
        Iterator uidsIter = uids.iterator();
        while (uidsIter.hasNext())
        {
          long uid = ((Long)uidsIter.next()).longValue();
          IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(uid);
          // A profile counts as missing when it is absent, has no custom ID, or has neither a main
          // photo nor a nickname.
          if ((userInfo == null) || (TextUtils.isEmpty(userInfo.getCustomUserID())) || ((TextUtils.isEmpty(userInfo.getMainPhotoFileID())) && (TextUtils.isEmpty(userInfo.getNickname()))))
          {
            missingUids.add(Long.valueOf(uid));
          }
        }
        if (missingUids.size() == 0)
        {
          complete();
        }
        else
        {
          // One request goes out per batch of at most 100 uids, and pendingCount equals the batch
          // count, so if partitionList yields three batches, complete runs after the third reply.
          List uidBatches = partitionList(missingUids, 100);
          pendingCount = uidBatches.size();
          for (int i = 0; i < uidBatches.size(); i++)
          {
            List uidBatch = (List)uidBatches.get(i);
            BatchCustomIdRequest request = new BatchCustomIdRequest();
            request.addProperty("cid");
            request.addProperty("baseinfo");
            request.requestCallback = new AroundFailCallback(this);
            request.responseListener = new UsersCountCallback(this);
            for (int j = 0; j < uidBatch.size(); j++)
              request.addUID(((Long)uidBatch.get(j)).longValue());
            request.send();
          }
        }
        break;
    }
  }

  @Override
  public final void onFailed(String err) {
    if (IMPrivateAroundUsers.getInstance().mState == IMMyselfAround.State.Paging)
      IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
  }

  @Override
  public final void checkParams() {
    page = IMPrivateAroundUsers.getInstance().mPage;
    // Page 0 is the page LocationAroundTask requests for a fresh search, so this task needs a
    // later page.
    if (page == 0) {
      DTLog.w("doneWithIMSDKError!");
      failInternal();
      return;
    }
    IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Paging;
  }

  @Override
  public final void onPrepare() {
  }

  @Override
  public final void onDone() {
    // If onFailed or LocationAroundTask has already moved the state away from Paging, the page is
    // dropped.
    if (IMPrivateAroundUsers.getInstance().mState == IMMyselfAround.State.Paging) {
      IMPrivateAroundUsers.getInstance().add(uids);
      // A page with fewer than 28 uids is the last one and sets ReachEnd; a full page sets Normal.
      if (uids.size() < 28)
        IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.ReachEnd;
      else
        IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
      IMPrivateAroundUsers.getInstance().saveFile();
    }
  }
}
