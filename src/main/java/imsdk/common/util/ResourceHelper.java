package imsdk.common.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app's package, since the SDK has no R of its own.
 */
public final class ResourceHelper {
	private ResourceHelper() {
	}

	public static int getResourceId(Context context, String type, String name) {
		// Returns 0 when the package has no resource of that type and name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
