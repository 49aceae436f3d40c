package am.foundation.lib.system.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network connection, from ConnectivityManager.
 */
public final class NetworkState
{
	private NetworkState()
	{
	}

	private static NetworkInfo getActiveInfo(Context context)
	{
		if (context == null)
		{
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, yields null; that is read as no
		// connection.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * "WIFI", "MOBILE", another type's name ("UNKNOWN" when it has none), or "NONE" when there is
	 * no connection.
	 */
	public static String getNetworkType(Context context)
	{
		NetworkInfo info = getActiveInfo(context);
		// A known network that is not connected still reports "NONE".
		if (info == null || !info.isConnected())
		{
			return "NONE";
		}
		String typeName = info.getTypeName();
		// Uppercased, so callers can compare the result with "WIFI" or "MOBILE" whatever case the
		// system gives.
		return typeName == null ? "UNKNOWN" : typeName.toUpperCase();
	}

	public static boolean isAvailable(Context context)
	{
		NetworkInfo info = getActiveInfo(context);
		return info != null && info.isConnected();
	}
}
