/*
 * Reports a finished download to the caller by passing the task's response body to the listener's
 * success callback.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;

import imsdk.data.IMMyself;

final class DownloadDoneBridge implements BaseAction.DoneEndListener {
	private final IMMyself.OnActionDownloadProgressListener listener;
	private final DownloadTask downloadTask;
	
	DownloadDoneBridge(IMMyself.OnActionDownloadProgressListener listener, DownloadTask downloadTask) {
		this.listener = listener;
		this.downloadTask = downloadTask;
	}
	
	@Override
	public final void onActionDoneEnd() {
		// responseBody is read only at the moment the done callback fires.
		this.listener.onSuccess(this.downloadTask.responseBody);
	}
}
