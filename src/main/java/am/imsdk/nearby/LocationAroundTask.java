/*
 * Finds the device's position and replaces the shared IMPrivateAroundUsers list with the first
 * page of users near it, in three steps. checkParams requires a login and, when no coordinates
 * were preset, a LocationManager, then marks the list Updating. Step 1 asks for a fresh fix, and
 * whichever of LocationUpdateListener and the delayed LocationTimeoutTask runs first while the
 * task is still at step 1 moves it on. Step 2 falls back to last-known fixes and sends an
 * AroundGetCmd for page 0, and LocationUsersRecvCallback loads the reply and advances. Step 3
 * fetches missing profiles, counted down by LocationCountCallback, and onDone stores the list and
 * coordinates.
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

import am.foundation.lib.runtime.app.AppContext;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import imsdk.data.IMMyself;
import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationAroundTask
		extends
			BaseAction
{
	/**
	 * Obtained only when the coordinates start at zero; steps 1 and 2, the listener and the
	 * timeout use it in that case.
	 */
	LocationManager	locationManager;

	private Location	lastLocation;

	/**
	 * Uids of the search result, with the current user's uid first.
	 */
	ArrayList	uids	= new ArrayList();
	int		pendingCount	= 0;

	/**
	 * A zero in either coordinate means no position yet; preset both to skip the lookup, otherwise
	 * the listener or step 2 fills them.
	 */
	public double	latitude;
	public double	longitude;

	public LocationAroundTask()
	{
		stepCount = 3;
	}

	void loadUserLocations(JSONObject json) throws JSONException
	{
		// A task loads a result only once; a second load fails instead of mixing two lists.
		if (uids.size() != 0)
		{
			DTLog.w("doneWithIMSDKError!");
			failInternal();
			return;
		}
		JSONArray userlocations = json.getJSONArray("userlocations");
		int len = userlocations.length();
		for (int i = 0; i < len; ++i)
		{
			JSONObject userlocation = (JSONObject) userlocations.get(i);
			long uid = userlocation.getLong("uid");
			// A zero uid fails the task as a bad server reply; entries already read stay in uids.
			if (uid == 0)
			{
				failServer();
				return;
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

	/** 返回GPS是否打开 */
	private static boolean isGpsEnabled(Context context)
	{
		return Settings.Secure.isLocationProviderEnabled(context
				.getContentResolver(), "gps");
	}

	@Override
	public final void runStep(int step)
	{
		switch (step)
		{
			case 1:
				{
					// Either coordinate at zero triggers a lookup, so a real latitude or longitude
					// of exactly zero also counts as unknown.
					if (latitude == 0 || longitude == 0)
					{
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setAltitudeRequired(false);
						criteria.setCostAllowed(true);
						criteria.setPowerRequirement(Criteria.POWER_LOW);
						criteria.setBearingRequired(false);
						criteria.setSpeedRequired(false);
						String provider = locationManager.getBestProvider(
								criteria, true);
						// With no enabled provider matching the criteria, it falls back to GPS
						// when GPS is enabled, then to network, then to the first known provider.
						if (provider == null)
						{
							List<String> providers = locationManager
									.getAllProviders();
							if (providers != null)
							{
								for (int i = 0; i < providers.size(); ++i)
								{
									DTLog.ii("provider[" + i + "]="
											+ providers.get(i));
								}
								ContentResolver contentResolver = AppContext
										.getContext().getContentResolver();
								// 判断GPS是否为打开状态
								boolean isGpsEnabled = Settings.Secure
										.isLocationProviderEnabled(
												contentResolver,
												LocationManager.GPS_PROVIDER);
								if (isGpsEnabled
										&& providers
												.contains(LocationManager.GPS_PROVIDER))
								{
									provider = LocationManager.GPS_PROVIDER;
								}
								else if (providers
										.contains(LocationManager.NETWORK_PROVIDER))
								{
									provider = LocationManager.NETWORK_PROVIDER;
								}
								else if (providers.size() > 0)
								{
									provider = providers.get(0);
								}
							}
						}
						DTLog.ii("provider=" + provider);

						// 获得上次的位置
						lastLocation = locationManager
								.getLastKnownLocation(provider);

						// 获取当前位置
						LocationUpdateListener listener = new LocationUpdateListener(
								this);

						// GPS and other providers are polled every 2000 ms and network every 3000
						// ms, with no minimum distance; the timeout posted next advances the task
						// only if no fix has done so by then.
						if (!provider.equals(LocationManager.NETWORK_PROVIDER))
						{
							locationManager.requestLocationUpdates(provider,
									2000, 0, listener);
						}
						else
						{
							locationManager.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER, 3000, 0,
									listener);
						}

						// 超时仍未回调则停止定位并继续
						AppContext.postDelayed(10, new LocationTimeoutTask(
								this, listener));
					}
					else
					{
						// Coordinates set before the task starts skip the lookup and go straight
						// to the search.
						nextStep();
					}
				}
				break;
			case 2:
				{
					DTLog.d("Step2");
					Location bestLocation = null;
					{
						// When step 1 produced no fix, this tries the last GPS fix, then the last
						// network fix, then the enabled providers in turn.
						if (latitude == 0 || longitude == 0)
						{
							// 上一个位置
							bestLocation = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (bestLocation != null)
							{
								latitude = bestLocation.getLatitude();
								longitude = bestLocation.getLongitude();
							}

							// 网络
							if (latitude == 0 || longitude == 0)
							{
								bestLocation = locationManager
										.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								if (bestLocation != null)
								{
									latitude = bestLocation.getLatitude();
									longitude = bestLocation.getLongitude();
								}
							}

							// 通过GPS，网络定位, 还是取不到
							if (bestLocation == null)
							{
								List<String> providers = locationManager
										.getProviders(true);
								for (String provider : providers)
								{
									Location l = locationManager
											.getLastKnownLocation(provider);
									if (l == null)
									{
										continue;
									}
									// bestLocation is still null on entry here, so the first
									// provider with a non-null fix wins and the loop ends.
									if (bestLocation == null
											|| l.getAccuracy() < bestLocation
													.getAccuracy())
									{
										bestLocation = l;
										break;
									}
								}
								if (bestLocation != null)
								{
									latitude = bestLocation.getLatitude();
									longitude = bestLocation.getLongitude();
								}
							}

							// 无法定位
							if (bestLocation == null)
							{
								// With no fix from any source, the task fails with a message.
								failWith("无法获取经纬度信息");
								return;
							}
						}

						AroundGetCmd cmd = new AroundGetCmd();
						// The server takes longitude as x and latitude as y, which matches how
						// loadUserLocations reads xpos and ypos.
						cmd.xPos = longitude;
						cmd.yPos = latitude;
						// A fresh search always starts at page 0; later pages go through
						// AroundUsersTask.
						cmd.page = 0;
						cmd.requestCallback = new LocationAroundFailCallback(this);
						cmd.responseListener = new LocationUsersRecvCallback(this);
						cmd.send();
					}
					break;
				}
			case 3:
				{
					List missingUids = new ArrayList();
					Iterator uidsIter = uids.iterator();
					while (uidsIter.hasNext())
					{
						long uid = ((Long) uidsIter.next()).longValue();
						// Zero uids are logged and skipped rather than requested.
						if (uid == 0)
						{
							DTLog.e("uid == 0");
							continue;
						}
						IMPrivateUserInfo userInfo = IMUsersMgr.getInstance()
								.getUserInfo(uid);
						// Same missing-profile test as in AroundUsersTask: no profile, no custom
						// ID, or neither a photo nor a nickname.
						if (userInfo == null
								|| TextUtils.isEmpty(userInfo
										.getCustomUserID())
								|| (TextUtils.isEmpty(userInfo
										.getMainPhotoFileID()) && TextUtils
										.isEmpty(userInfo.getNickname())))
						{
							missingUids.add(Long.valueOf(uid));
						}
					}

					// When every profile is already present, the task completes without any
					// network call.
					if (missingUids.size() == 0)
					{
						complete();
						return;
					}

					List uidBatches = partitionList(missingUids, 100);
					// Each batch reply lowers pendingCount, and the last one completes the task.
					pendingCount = uidBatches.size();

					for (int i = 0; i < uidBatches.size(); ++i)
					{
						List uidBatch = (List) uidBatches.get(i);
						BatchCustomIdRequest cmd = new BatchCustomIdRequest();
						cmd.addProperty("cid");
						cmd.addProperty("baseinfo");
						cmd.requestCallback = new LocationAroundFailCallback(this);
						cmd.responseListener = new LocationCountCallback(this);
						for (int j = 0; j < uidBatch.size(); ++j)
						{
							cmd.addUID((Long) uidBatch.get(j));
						}
						cmd.send();
					}
					break;
				}
		}
	}

	@Override
	public final void onFailed(final String err)
	{
		// A failed search returns the state to Normal, as a failed page does in AroundUsersTask.
		if (IMPrivateAroundUsers.getInstance().mState == IMMyselfAround.State.Updating)
			IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
	}

	@Override
	public void checkParams()
	{
		// 检查目前的登录状态
		if (IMPrivateMyself.getInstance().getLoginStatus() != IMMyself.LoginStatus.Logined)
		{
			DTLog.w("doneWithIMSDKError!");
			failInternal();
			return;
		}

		if (AppContext.getContext() == null)
		{
			DTLog.w("doneWithIMSDKError!");
			failInternal();
			return;
		}

		// The location service is needed only when a lookup will run.
		if (latitude == 0 || longitude == 0)
		{
			locationManager = (LocationManager) AppContext.getContext()
					.getSystemService(android.content.Context.LOCATION_SERVICE);
			if (locationManager == null)
			{
				DTLog.w("doneWithIMSDKError!");
				failInternal();
				return;
			}
		}

		// 改成Updating状态
		IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Updating;
	}

	@Override
	public void onPrepare()
	{}

	@Override
	public void onDone()
	{
		// Replaces the list rather than appending to it, keeping the reply order with the current
		// user first, and records the searched coordinates that AroundUsersTask later pages from.
		IMPrivateAroundUsers.getInstance().clear();
		Iterator uidsIter = uids.iterator();
		while (uidsIter.hasNext())
		{
			long uid = ((Long) uidsIter.next()).longValue();
			IMPrivateAroundUsers.getInstance().add(uid);
		}
		IMPrivateAroundUsers.getInstance().mState = IMMyselfAround.State.Normal;
		IMPrivateAroundUsers.getInstance().mLatitude = latitude;
		IMPrivateAroundUsers.getInstance().mLongitude = longitude;
		IMPrivateAroundUsers.getInstance().saveFile();
	}
}
