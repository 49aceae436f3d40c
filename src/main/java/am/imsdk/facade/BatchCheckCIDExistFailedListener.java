package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Forwards the failure of a batch custom user ID check; a null listener is ignored.
 */
final class BatchCheckCIDExistFailedListener implements BaseAction.FailedListener {
	private final IMMyself.OnBatchCheckCIDExistActionListener listener;

	BatchCheckCIDExistFailedListener(IMMyself.OnBatchCheckCIDExistActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String error) {
		if (listener != null) {
			// The error text is passed on unchanged.
			listener.onFailure(error);
		}
	}
}
