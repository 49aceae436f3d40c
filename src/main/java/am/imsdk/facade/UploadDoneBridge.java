package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Reports the end of the main photo upload; a null listener is ignored.
 */
final class UploadDoneBridge implements BaseAction.DoneEndListener {
	private final IMMyself.OnActionProgressListener listener;

	UploadDoneBridge(IMMyself.OnActionProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// Success carries no result; the listener hears only that the upload ended.
			listener.onSuccess();
		}
	}
}
