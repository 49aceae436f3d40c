/*
 * Fallback for LocationAroundTask step 1 that stops location updates and advances the task if no
 * fix has advanced it yet.
 */
package am.imsdk.nearby;

import android.location.LocationListener;

final class LocationTimeoutTask
		implements
			Runnable
{
	private LocationAroundTask	owner	= null;
	private final LocationListener	listener;

	LocationTimeoutTask(LocationAroundTask owner, LocationListener listener)
	{
		this.owner = owner;
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		if (owner.getStep() == 1)
		{
			owner.locationManager.removeUpdates(listener);
			owner.nextStep();
		}
	}
}
