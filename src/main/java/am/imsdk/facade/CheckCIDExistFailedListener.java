package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Forwards the failure of a single custom user ID check; a null listener is ignored.
 */
final class CheckCIDExistFailedListener implements BaseAction.FailedListener {
	private final IMMyself.OnCheckCIDExistActionListener listener;

	CheckCIDExistFailedListener(IMMyself.OnCheckCIDExistActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String error) {
		if (listener != null) {
			// The task's error text reaches the caller unchanged, with no code attached.
			listener.onFailure(error);
		}
	}
}
