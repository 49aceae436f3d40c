package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Forwards the failure of the main photo upload; a null listener is ignored.
 */
final class UploadFailBridge implements BaseAction.FailedListener {
	private final IMMyself.OnActionProgressListener listener;

	UploadFailBridge(IMMyself.OnActionProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String error) {
		if (listener != null) {
			// The upload's error text is forwarded as it came, with no code attached.
			listener.onFailure(error);
		}
	}
}
