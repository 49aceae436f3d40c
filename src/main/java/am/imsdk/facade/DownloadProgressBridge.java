/*
 * Forwards each download progress percentage unchanged to the caller's listener, without scaling
 * or throttling.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

final class DownloadProgressBridge implements BaseAction.ProgressListener {
	private final IMMyself.OnActionDownloadProgressListener listener;
	
	DownloadProgressBridge(IMMyself.OnActionDownloadProgressListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onProgress(double percent) {
		this.listener.onProgress(percent);
	}
}
