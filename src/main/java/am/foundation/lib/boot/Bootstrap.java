package am.foundation.lib.boot;

import am.foundation.lib.runtime.app.AppContext;
import am.lib.core.common.config.PathConfig;

import java.io.File;

/**
 * Runs once the context is set: puts the model files' root inside the data directory.
 */
public final class Bootstrap
{
	private Bootstrap()
	{
	}

	public static void init()
	{
		String dataDir = AppContext.getDataDir();
		// Without a context the data directory is empty. Nothing is created and the root path
		// stays unset.
		if (dataDir.length() == 0)
		{
			return;
		}
		new File(dataDir).mkdirs();
		PathConfig.setRootPath(dataDir);
	}
}
