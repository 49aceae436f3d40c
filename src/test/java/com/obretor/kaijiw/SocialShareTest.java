/*
 * Tests SocialShare's share panel. It opens as an alert dialog with exactly two list items.
 * Choosing one sends an ACTION_SEND text/plain intent built from Constant values and toasts on
 * success, but only when some activity can handle that intent.
 */
package com.obretor.kaijiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.obretor.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Both WeChat targets are offered; the chosen content is sent and success is toasted. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

	/**
	 * The panel is taken from the latest alert dialog, so socialShare must show it synchronously.
	 * Item count and both labels are asserted before the list is returned.
	 */
	private static ListView openPanel(Activity a) {
		SocialShare share = new SocialShare();
		share.setContext(a);
		share.socialShare();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = panel.getListView();
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("微信", items.getAdapter().getItem(0).toString());
		assertEquals("微信朋友圈", items.getAdapter().getItem(1).toString());
		return items;
	}

	@Test
	public void sharesTheChosenTargetsContent() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Registers a handler for ACTION_SEND of type text/plain. Without this, the package
		// manager resolves nothing and no share starts, which is the case the second test covers.
		ResolveInfo sender = new ResolveInfo();
		sender.activityInfo = new ActivityInfo();
		sender.activityInfo.packageName = "com.example.chat";
		sender.activityInfo.name = "Send";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), sender);

		// Item 1, the second entry, selects the circle-share content.
		shadowOf(openPanel(a)).performItemClick(1);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The text extra is the share text and the target URL joined by one space.
		assertEquals(Constant.wx_circle_share_context + " " + Constant.wx_circle_share_content_target_url,
				sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Constant.wx_circle_share_title, sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noToastWhenNothingTakesTheShare() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(openPanel(a)).performItemClick(0);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
