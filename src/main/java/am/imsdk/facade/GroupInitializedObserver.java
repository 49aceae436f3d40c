/*
 * Observer that, when notified, calls onInitialized on GroupManager's group events listener and
 * then on its initialized listener, skipping whichever is null.
 */
package am.imsdk.facade;

import java.util.Observable;
import java.util.Observer;

final class GroupInitializedObserver implements Observer {
	@Override
	public final void update(Observable observable, Object data) {
		if (GroupManager.groupEventsListener != null) {
			GroupManager.groupEventsListener.onInitialized();
		}
		if (GroupManager.initializedListener != null) {
			GroupManager.initializedListener.onInitialized();
		}
	}
}
