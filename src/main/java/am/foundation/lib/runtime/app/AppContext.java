package am.foundation.lib.runtime.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application environment of the SDK: context, app name, data directory, settings and the
 * main handler. Delays are given in seconds.
 */
public final class AppContext
{
	private static Context context;
	private static String appName;
	private static Handler mainHandler;

	private AppContext()
	{
	}

	public static Context getContext()
	{
		return context;
	}

	public static void setContext(Context pContext)
	{
		context = pContext;
	}

	public static void setAppName(String name)
	{
		appName = name;
	}

	/**
	 * The app name given by setAppName, or the package name when none is set.
	 */
	public static String getAppId()
	{
		if (appName != null && appName.length() > 0)
		{
			return appName;
		}
		// Empty when neither a name nor a context is set.
		return context == null ? "" : context.getPackageName();
	}

	/**
	 * The root of every file the SDK keeps: &lt;filesDir&gt;/&lt;appId&gt;.
	 */
	public static String getDataDir()
	{
		if (context == null)
		{
			return "";
		}
		// A filesDir "F" and app id "demo" give "F/demo".
		return new File(context.getFilesDir(), getAppId()).getAbsolutePath();
	}

	/**
	 * The server settings from assets/imsdk.properties; empty when the file is missing.
	 */
	public static Properties getProperties()
	{
		Properties prop = new Properties();
		if (context == null)
		{
			return prop;
		}
		try
		{
			InputStream in = context.getAssets().open("imsdk.properties");
			try
			{
				prop.load(in);
			}
			finally
			{
				// Closed even when load() throws.
				in.close();
			}
		}
		catch (IOException e)
		{
			// no settings file: the built-in defaults apply
		}
		return prop;
	}

	/**
	 * Created once and shared; synchronized so two threads cannot make two handlers.
	 */
	public static synchronized Handler getMainHandler()
	{
		if (mainHandler == null)
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	public static boolean isMainThread()
	{
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void post(Runnable r)
	{
		getMainHandler().post(r);
	}

	public static void postDelayed(long seconds, Runnable r)
	{
		// Seconds become milliseconds: 20 gives 20000.
		getMainHandler().postDelayed(r, seconds * 1000);
	}

	public static void removeCallbacks(Runnable r)
	{
		// null is ignored here and never reaches the handler.
		if (r != null)
		{
			getMainHandler().removeCallbacks(r);
		}
	}
}
