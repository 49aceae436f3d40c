/*
 * Tests the Release menu. Entries show or hide according to the "companyType" extra, and each
 * entry starts its publish screen with "equ_type" and the caller's "customer_id" passed on.
 * Release is also checked to be the launcher activity.
 */
package com.obretor.kaijiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The publish menu shows what "companyType" allows and starts the chosen publish screen. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTest {

	/**
	 * A null companyType leaves the extra out entirely, which is a different case from an empty
	 * string.
	 */
	private Release open(String companyType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Release.class)
				.putExtra("customer_id", "c42");
		if (companyType != null) {
			intent.putExtra("companyType", companyType);
		}
		return Robolectric.buildActivity(Release.class, intent).setup().get();
	}

	/**
	 * Encodes visibility as one digit per entry in the fixed order yingpeng, shijing, qicai. For
	 * example, "010" means only shijing is visible.
	 */
	private String shown(Release a) {
		String s = "";
		for (int id : new int[] { R.id.rl_release_yingpeng, R.id.rl_release_shijing, R.id.rl_release_qicai }) {
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
		}
		return s;
	}

	@Test
	public void entriesStartTheirPublishScreensAndBackFinishes() {
		Release a = open("影视公司");
		assertEquals("111", shown(a));
		// Each row is clicked view id, expected activity class, expected "equ_type" value. The
		// click order differs from the display order on purpose.
		Object[][] cases = { { R.id.rl_release_yingpeng, PublistStudio.class, "影棚" },
				{ R.id.rl_release_qicai, ExpandableList.class, "器材" },
				{ R.id.rl_release_shijing, Publistissue.class, "实景" } };
		for (Object[] c : cases) {
			a.findViewById((Integer) c[0]).performClick();
			// Pops the intent this click started, so each loop pass checks only its own click.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) c[1]).getName(), started.getComponent().getClassName());
			assertEquals(c[2], started.getStringExtra("equ_type"));
			assertEquals("c42", started.getStringExtra("customer_id"));
		}
		// The back image finishes the activity.
		a.findViewById(R.id.releaseimageView1).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void companyTypeChoosesTheEntries() {
		// Missing, empty and unrecognised types all show all three entries. Only the two specific
		// type strings narrow the list.
		assertEquals("111", shown(open(null)));
		assertEquals("111", shown(open("")));
		assertEquals("111", shown(open("其他")));
		assertEquals("010", shown(open("实景场地")));
		assertEquals("101", shown(open("影棚/器材租赁租赁公司")));
	}

	@Test
	public void launcherIsRelease() {
		// Resolves the MAIN/LAUNCHER intent inside this package through the manifest; it must land
		// on Release.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(Release.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0).activityInfo.name);
	}
}
