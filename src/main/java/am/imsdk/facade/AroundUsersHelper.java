/*
 * Static helpers over the IMPrivateAroundUsers singleton that start and page location-based
 * searches for nearby users and read back their results. A new search or a refresh first sets the
 * shared state to Normal and the page to 0, then runs a LocationAroundTask. Loading more runs an
 * AroundUsersTask without touching the page, and it refuses to run once the state is ReachEnd.
 * Each task reports through AroundUsersBridge on success and AroundSearchFailureCallback on
 * failure. The read methods derive user IDs, locations and the current position from the same
 * singleton.
 */
package am.imsdk.facade;

import am.imsdk.nearby.AroundUsersTask;
import am.imsdk.nearby.LocationAroundTask;
import am.imsdk.model.IMPrivateAroundUsers;
import am.imsdk.model.userinfo.IMPrivateUserInfo;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import android.location.Location;
import android.location.LocationManager;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

public final class AroundUsersHelper
{
	public static IMMyselfAround.State getState()
	{
		return IMPrivateAroundUsers.getInstance().mState;
	}

	public static String getCustomUserIdAt(int index)
	{
		ArrayList<String> customUserIds = getCustomUserIds();

		// An out-of-range index, including any index into an empty list, yields an empty string
		// rather than throwing.
		if (index < 0 || index >= customUserIds.size())
		{
			return "";
		}

		return String.valueOf(customUserIds.get(index));
	}

	/**
	 * 开始查找LBS周围用户
	 * @param latitude			公开的经纬度
	 * @param longitude		公开的经纬度
	 */
	public static void startSearchAround(double latitude, double longitude, 
												IMMyselfAround.OnAroundActionListener listener)
	{
		// State goes back to Normal and the page to 0, so a search that earlier reached ReachEnd
		// can run again from page 0.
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
	 * 刷新周围用户
	 * @param listener		监听刷新的回调
	 */
	public static void refreshAroundUsers(IMMyselfAround.OnAroundActionListener listener)
	{
		IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
		IMPrivateAroundUsers.getInstance().mPage = 0;

		final LocationAroundTask task = new LocationAroundTask();
		// Same steps as startSearchAround, but latitude and longitude are left at the task's own
		// defaults.
		task.doneEndListener = new AroundUsersBridge(listener);
		task.failedListener = new AroundSearchFailureCallback(listener);	
		task.timeoutSeconds = 200;
		task.start();
	}

	/**
	 * 获得周围搜索到的用户地址列表
	 */
	public static ArrayList<Location> getUserLocations()
	{
		ArrayList<String> customUserIDs = getCustomUserIds();
		ArrayList<Location> locations = new ArrayList<Location>();

		for (String customUserID : customUserIDs)
		{
			IMPrivateUserInfo userInfo = IMUsersMgr.getInstance().getUserInfo(customUserID);
			// Users whose info is missing are skipped, so the result can be shorter than the ID
			// list and its indices need not line up with getCustomUserIdAt.
			if (userInfo == null)
			{
				DTLog.e("userInfo == null");
				continue;
			}

			locations.add(userInfo.getUserLocation());
		}

		return locations;
	}

	/**
	 * 载入更多周围用户
	 * @param listener 监听
	 */
	public static void loadMoreAroundUsers(IMMyselfAround.OnAroundActionListener listener)
	{
		// Once paging has reached the end, no task is started and the listener, if any, gets
		// onFailure at once.
		if (IMPrivateAroundUsers.getInstance().mState == IMMyselfAround.State.ReachEnd)
		{
			if (listener != null)
				listener.onFailure("Already Reach The End.");
		}
		else
		{
			IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;

			AroundUsersTask task = new AroundUsersTask();
			task.doneEndListener = new AroundUsersBridge(listener);
			task.failedListener = new AroundSearchFailureCallback(listener);
			task.timeoutSeconds = 100L;
			task.start();
		}
	}

	/**
	 * 获取本帐户当前地址
	 * @return 如果没有成功获取过经纬度，就返回null
	 */
	public static Location getCurrentLocation()
	{
		Location location = null;

		// A coordinate of exactly 0.0 on either axis counts as never fetched, so a real position
		// on the equator or the prime meridian also returns null.
		if (IMPrivateAroundUsers.getInstance().mLatitude != 0.0d && 
				IMPrivateAroundUsers.getInstance().mLongitude != 0.0d)
		{
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(IMPrivateAroundUsers.getInstance().mLatitude);
			location.setLongitude(IMPrivateAroundUsers.getInstance().mLongitude);
		}

		return location;
	}

	private static ArrayList<String> getCustomUserIds()
	{
		return IMPrivateAroundUsers.getInstance().getCustomUserIDsList();
	}
}
