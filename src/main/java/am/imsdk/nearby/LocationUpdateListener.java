/*
 * Receives the first location fix for LocationAroundTask, stores its coordinates on the task and
 * moves the task past step 1.
 */
package am.imsdk.nearby;

import am.imsdk.t.DTLog;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener
		implements
			LocationListener
{
	private LocationAroundTask	owner	= null;

	LocationUpdateListener(LocationAroundTask owner)
	{
		this.owner = owner;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Unregisters at once so that only the first fix is used.
		owner.locationManager.removeUpdates(this);

		if (location != null)
		{
			owner.latitude = location.getLatitude();
			owner.longitude = location.getLongitude();
			DTLog.ii("mLatitude=" + owner.latitude 
					+ " mLongitude=" + owner.longitude);
		}

		// If the timeout has already advanced the task, this fix only updates the coordinates.
		if (owner.getStep() == 1)
		{
			owner.nextStep();
		}
	}

	@Override
	public void onProviderDisabled(String s)
	{
		DTLog.ii("onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String s)
	{
		DTLog.ii("onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String s, int state, Bundle extras)
	{
		DTLog.ii("onStatusChanged");
	}
}
