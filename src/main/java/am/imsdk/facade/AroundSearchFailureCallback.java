package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.around.IMMyselfAround;

/**
 * Hands the reason of a failed around-users search or page to the listener.
 */
final class AroundSearchFailureCallback implements BaseAction.FailedListener {
	private final IMMyselfAround.OnAroundActionListener listener;

	AroundSearchFailureCallback(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String strError) {
		if (this.listener != null) {
			// The error text is passed on unchanged; with a null listener it is dropped.
			this.listener.onFailure(strError);
		}
	}
}
