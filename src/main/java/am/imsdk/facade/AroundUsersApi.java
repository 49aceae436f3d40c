/*
 * Runs nearby-user searches and reads their results from the shared IMPrivateAroundUsers
 * singleton. The search methods set that singleton's state and page, build a location or paging
 * task, attach the bridge and failure callbacks, and start it. The getters then read the user IDs,
 * state and coordinates the singleton holds. A first-page search resets the page to 0.
 * loadMoreAround leaves the page as it is and refuses to start once the state is ReachEnd.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.nearby.AroundUsersTask;
import am.imsdk.nearby.LocationAroundTask;
import am.imsdk.model.IMPrivateAroundUsers;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import android.location.Location;

import imsdk.data.IMMyself;
import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

/**
 * Instances serve as a done-end listener that turns task completion into onSuccess on the stored
 * listener.
 */
public class AroundUsersApi implements BaseAction.DoneEndListener
{
    // 搜索成功以后的回调接口
    private IMMyself.OnActionListener listener;

    /**
     * Leaves the listener null, so completion is then ignored.
     */
    public AroundUsersApi()
    {
    }

    // 包内构造函数
    AroundUsersApi(IMMyself.OnActionListener listener)
    {
        this.listener = listener;
    }

    public static IMMyselfAround.State getAroundState()
    {
        return IMPrivateAroundUsers.getInstance().mState;
    }

    /**
     * Out-of-range indexes return an empty string rather than throwing; with three IDs, both index
     * 3 and index -1 give "".
     */
    public static String getCustomUserIDAt(int index)
    {
        ArrayList<String> customUserIDs = getCustomUserIDs();

        if ((index >= 0) && (index < customUserIDs.size()))
        {
            return String.valueOf(customUserIDs.get(index));
        }
        else
        {
            return "";
        }
    }

    public static void searchAround(double latitude, double longitude, final IMMyselfAround.OnAroundActionListener listener)
    {
        // Resetting state and page makes this a fresh first-page search and clears any earlier
        // ReachEnd.
        IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
        IMPrivateAroundUsers.getInstance().mPage = 0;

        LocationAroundTask task = new LocationAroundTask();

        task.latitude = latitude;
        task.longitude = longitude;
        task.doneEndListener = new AroundUsersBridge(listener);
        task.failedListener = new AroundSearchFailureCallback(listener);
        task.timeoutSeconds = 200L;
        task.start();
    }

    /**
     * Same reset as searchAround, but the task's latitude and longitude fields are left untouched.
     */
    public static void searchAroundFirstPage(final IMMyselfAround.OnAroundActionListener listener)
    {
        IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
        IMPrivateAroundUsers.getInstance().mPage = 0;

        LocationAroundTask task = new LocationAroundTask();

        task.doneEndListener = new AroundUsersBridge(listener);
        task.failedListener = new AroundSearchFailureCallback(listener);
        task.timeoutSeconds = 200L;
        task.start();
    }

    public static ArrayList<Location> getAroundLocations()
    {
        ArrayList<Location> locations = new ArrayList<Location>();

        ArrayList<String> customUserIDs = getCustomUserIDs();

        // User IDs with no cached user info are logged and skipped, so the result can be shorter
        // than the ID list.
        for (String customUserID : customUserIDs)
        {
            IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(customUserID);

            if (userInfo == null)
            {
                DTLog.e("userInfo == null");
                continue;
            }

            Location location = userInfo.getUserLocation();
            locations.add(location);
        }

        return locations;
    }

    // 第1页之后，加载更多周边用户
    public static void loadMoreAround(final IMMyselfAround.OnAroundActionListener listener)
    {
        // Once the end is reached, the listener fails at once and no task is started.
        if (IMPrivateAroundUsers.getInstance().mState == IMMyselfAround.State.ReachEnd)
        {
            if (listener != null)
            {
                listener.onFailure("Already Reach The End.");
            }
        }
        else
        {
            // mPage is left as it is here, unlike in the first-page searches.
            IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
            AroundUsersTask task = new AroundUsersTask();

            task.failedListener = new AroundSearchFailureCallback(listener);
            task.doneEndListener = new AroundUsersBridge(listener);
            task.timeoutSeconds = 100L;
            task.start();
        }
    }

    public static Location getLastLocation()
    {
        Location location = null;

        // A coordinate of exactly 0 counts as unset, so a stored latitude of 0 yields null
        // whatever the longitude.
        if ((IMPrivateAroundUsers.getInstance().mLatitude != 0) && (IMPrivateAroundUsers.getInstance().mLongitude != 0))
        {
            location = new Location("gps");
            location.setLatitude(IMPrivateAroundUsers.getInstance().mLatitude);
            location.setLongitude(IMPrivateAroundUsers.getInstance().mLongitude);
        }

        return location;
    }

    private static ArrayList<String> getCustomUserIDs()
    {
        return IMPrivateAroundUsers.getInstance().getCustomUserIDsList();
    }

    @Override
    public final void onActionDoneEnd()
    {
        if (listener != null)
        {
            listener.onSuccess();
        }
    }
}
