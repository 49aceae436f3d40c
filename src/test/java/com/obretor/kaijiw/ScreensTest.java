/*
 * Smoke test that four activities start without finishing themselves. The two rental screens are
 * also checked for their title text.
 */
package com.obretor.kaijiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rental screens show their layouts; SceneActivity and ShootProduct open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Assumes the layout root is a ViewGroup whose first child is a TextView. Any other layout
	 * throws ClassCastException instead of failing the assertion.
	 */
	private String firstText(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	@Test
	public void screensOpen() {
		assertEquals("场地租赁", firstText(Robolectric.buildActivity(RentalSiteactivity.class).setup().get()));
		assertEquals("器材租赁", firstText(Robolectric.buildActivity(Rentalequipactivity.class).setup().get()));
		// These two screens are checked only for not finishing during setup.
		assertFalse(Robolectric.buildActivity(SceneActivity.class).setup().get().isFinishing());
		assertFalse(Robolectric.buildActivity(ShootProduct.class).setup().get().isFinishing());
	}
}
