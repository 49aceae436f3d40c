package am.imsdk.facade;

import imsdk.data.IMMyself;

/**
 * Posted as a Runnable to report GroupManager.lastError, as read at run time, to a createGroup
 * caller.
 */
final class CreatingGroupNotifier implements Runnable {
	private final IMMyself.OnActionResultListener listener;

	CreatingGroupNotifier(IMMyself.OnActionResultListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// No null check: posting this with a null listener throws when it runs.
		listener.onFailure(GroupManager.lastError);
	}
}
