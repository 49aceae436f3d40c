/*
 * Relays image download progress: each onProgress value is passed on unchanged, and the listener
 * is checked for null on every call.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.community.IMCommunity;

/**
 * Forwards the download progress; a null listener is ignored.
 */
final class DownloadImageProgressListener implements BaseAction.ProgressListener {
	private final IMCommunity.onDownloadImageListener listener;

	DownloadImageProgressListener(IMCommunity.onDownloadImageListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onProgress(double percentage) {
		if (listener != null) {
			listener.onProgress(percentage);
		}
	}
}
