/*
 * Finds the activity in the app's own package that answers MAIN with the LAUNCHER category, builds
 * it through Robolectric's setup lifecycle, and prints a tree of its visible views to standard
 * output. print walks the content view depth first, writing one line per view with its class,
 * resource entry name, text or content description, and a mark for clickable views. Each level of
 * children is indented two more spaces.
 */
package com.obretor.kaijiw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: opens the manifest's launcher activity under Robolectric and prints what its screen
 * shows. Run it with: mvn -B -q test -Dtest=LauncherScreen -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreen {

	@Test
	public void show() throws Exception {
		// setPackage limits resolution to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		String name = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0).activityInfo.name;
		Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
		StringBuilder out = new StringBuilder("\n=== launcher screen: " + name + " ===\n");
		// Child 0 of android.R.id.content is the root of the layout the activity set.
		print(((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0), "", out);
		System.out.println(out);
	}

	private static void print(View v, String indent, StringBuilder out) {
		// Returning here skips a hidden view and its whole subtree, because the children are
		// visited only further down.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.append(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			out.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
		}
		if (v instanceof TextView) {
			out.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v instanceof ImageView && v.getContentDescription() != null) {
			out.append(" [").append(v.getContentDescription()).append(']');
		}
		// For example, a clickable TextView with id title showing Hi prints as: TextView #title
		// "Hi" (tap).
		out.append(v.isClickable() ? " (tap)\n" : "\n");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ", out);
			}
		}
	}
}
