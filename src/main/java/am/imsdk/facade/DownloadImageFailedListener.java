package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.community.IMCommunity;

/**
 * Reports a failed picture download with code 1002, the HTTP-failure code of the community
 * listeners; a null listener is ignored.
 */
final class DownloadImageFailedListener implements BaseAction.FailedListener {
	private final IMCommunity.onDownloadImageListener listener;

	DownloadImageFailedListener(IMCommunity.onDownloadImageListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String error) {
		if (listener != null) {
			// Only the code is fixed, so every download failure reports 1002 with the task's own
			// error text.
			listener.onFailure(1002, error);
		}
	}
}
