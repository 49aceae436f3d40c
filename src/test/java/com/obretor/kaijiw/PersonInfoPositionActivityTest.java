/*
 * Opens PersonInfoPositionActivity with title and flag extras and checks that its list shows the
 * posts of ten detail arrays in order, with the group name from R.array.position on rows whose
 * catalog label is visible. Tapping the final row must finish the activity with the flag as its
 * result code and the post under "result". Tapping the back image must finish it with no result
 * intent.
 */
package com.obretor.kaijiw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Every post of every group is listed; a tap returns it under "result" with the caller's flag. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoPositionActivityTest {

	@Test
	public void listsEveryPostAndReturnsTheTappedOne() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoPositionActivity.class)
				.putExtra("title", "选择职位").putExtra("flag", 5);
		PersonInfoPositionActivity a = Robolectric.buildActivity(PersonInfoPositionActivity.class, intent)
				.setup().get();
		assertEquals("选择职位", ((TextView) a.findViewById(R.id.id_tv_position_title)).getText().toString());

		// The array order matches the group indexes, so details[g] is paired with groups[g].
		int[] details = { R.array.position_screenwriter, R.array.position_producer, R.array.position_director,
				R.array.position_painting, R.array.position_photography, R.array.position_light,
				R.array.position_record, R.array.position_cloth, R.array.position_makeup, R.array.position_props };
		String[] groups = a.getResources().getStringArray(R.array.position);
		ListView list = (ListView) a.findViewById(R.id.id_person_info_position_list);
		int row = 0;
		for (int g = 0; g < details.length; g++) {
			for (String post : a.getResources().getStringArray(details[g])) {
				// Views are built straight from the adapter, and row counts positions across all
				// groups, so it is the flat list index.
				View v = list.getAdapter().getView(row, null, list);
				assertEquals(post, ((TextView) v.findViewById(R.id.id_tv_position_name)).getText().toString());
				TextView catalog = (TextView) v.findViewById(R.id.id_tv_position_catalog);
				// Only rows whose catalog label is visible are compared, so the test does not
				// depend on which rows show it.
				if (catalog.getVisibility() == View.VISIBLE) {
					assertEquals(groups[g], catalog.getText().toString());
				}
				row++;
			}
		}
		// The row total matching the adapter's count shows the list holds no rows beyond these
		// posts.
		assertEquals(row, list.getAdapter().getCount());

		// The tapped row is row - 1, the last one, and its post is expected to be
		// position_props[1]; this holds only while that array has exactly two entries.
		String last = a.getResources().getStringArray(R.array.position_props)[1];
		shadowOf(list).performItemClick(row - 1);
		ShadowActivity sa = shadowOf(a);
		assertTrue(a.isFinishing());
		// The result code is the flag passed in, 5, not a standard result constant.
		assertEquals(5, sa.getResultCode());
		assertEquals(last, sa.getResultIntent().getStringExtra("result"));
	}

	@Test
	public void backFinishesWithoutAResult() {
		PersonInfoPositionActivity a = Robolectric.buildActivity(PersonInfoPositionActivity.class).setup().get();
		a.findViewById(R.id.id_iv_position_back).performClick();
		assertTrue(a.isFinishing());
		// A null result intent shows the back button finishes the activity without setting a
		// result.
		assertEquals(null, shadowOf(a).getResultIntent());
	}
}
