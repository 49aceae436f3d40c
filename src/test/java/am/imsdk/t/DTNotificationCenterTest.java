/*
 * Uses the DTNotificationCenter singleton with plain java.util.Observer recorders and a
 * DTObserver. All of them append to the shared calls list, so the order of delivery can be
 * asserted as a single string. Each test uses its own notification names, because the singleton
 * keeps its observers from one test to the next.
 */
package am.imsdk.t;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the notification centre delivers a name and its data to each observer in order, and removal. */
@RunWith(RobolectricTestRunner.class)
public class DTNotificationCenterTest {

	private final List<String> calls = new ArrayList<String>();

	private Observer recorder(final String tag) {
		return new Observer() {
			@Override
			public void update(Observable o, Object data) {
				// Records the tag and the data, so "first:d1" means the observer tagged first
				// received d1.
				calls.add(tag + ":" + data);
			}
		};
	}

	@Test
	public void postReachesObserversInOrderUntilRemoved() {
		DTNotificationCenter nc = DTNotificationCenter.getInstance();
		Observer first = recorder("first");
		nc.addObserver("NcOrder", first);
		nc.addObserver("NcOrder", new DTObserver() {
			@Override
			public void onMessage(String aName, Object anObject, Object aParam) {
				// A DTObserver receives the notification name and the data separately; this one
				// records the name in place of a tag.
				calls.add(aName + ":" + anObject);
			}
		});
		nc.addObserver("NcOther", recorder("other"));

		nc.postNotification("NcOrder", "d1");
		assertEquals("[first:d1, NcOrder:d1]", calls.toString());

		calls.clear();
		nc.removeObserver(first);
		// Posting without data delivers null, which is why the recorded entry is "NcOrder:null".
		nc.postNotification("NcOrder");
		nc.postNotification("NcOther", 3);
		assertEquals("[NcOrder:null, other:3]", calls.toString());

		calls.clear();
		nc.removeObservers("NcOrder");
		nc.postNotification("NcOrder", "gone");
		// A name with no observers, whether removed or never added, delivers nothing and does not
		// throw.
		nc.postNotification("NcUnknown", "none");
		assertEquals("[]", calls.toString());
	}

	@Test
	public void observersRemovedDuringAPostAreSafeAndSkipped() {
		final DTNotificationCenter nc = DTNotificationCenter.getInstance();
		final Observer second = recorder("second");
		nc.addObserver("NcRemove", new Observer() {
			@Override
			public void update(Observable o, Object data) {
				calls.add("first");
				// This observer removes itself and the second one during the first post. The
				// second is skipped even in that same post, the third still receives it, and the
				// first receives nothing from post 2.
				nc.removeObserver(this);
				nc.removeObserver(second);
			}
		});
		nc.addObserver("NcRemove", second);
		nc.addObserver("NcRemove", recorder("third"));

		nc.postNotification("NcRemove", 1);
		nc.postNotification("NcRemove", 2);
		assertEquals("[first, third:1, third:2]", calls.toString());
		nc.removeObservers("NcRemove");
	}
}
