/*
 * Forwards a download failure message unchanged to the caller's listener as its failure callback.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class DownloadFailBridge implements BaseAction.FailedListener {
	private final IMMyself.OnActionDownloadProgressListener listener;
	
	DownloadFailBridge(IMMyself.OnActionDownloadProgressListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onActionFailed(String errorMsg) {
		this.listener.onFailure(errorMsg);
	}
}
