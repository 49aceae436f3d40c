/*
 * Returns findViewById's result, or null when the id is absent.
 */
package imsdk.common.util;

import android.view.View;

public final class ViewHelper {
	private ViewHelper() {
	}

	public static View findView(View root, int id) {
		return root.findViewById(id);
	}
}
