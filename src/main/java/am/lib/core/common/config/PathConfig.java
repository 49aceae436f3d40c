package am.lib.core.common.config;

/**
 * Root directory of the model files (PersistentModel). Bootstrap sets it inside the SDK data
 * directory.
 */
public final class PathConfig
{
	private static String rootPath = "";

	private PathConfig()
	{
	}

	public static String getRootPath()
	{
		return rootPath;
	}

	public static void setRootPath(String path)
	{
		// null is stored as an empty string, so getRootPath never returns null.
		rootPath = path == null ? "" : path;
	}
}
