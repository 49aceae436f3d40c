package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.action.image.ImageDownloadTask;

import imsdk.data.community.IMCommunity;

/**
 * Gives the url and the downloaded bitmap to the listener; a null listener is ignored.
 */
final class DownloadImageDoneListener implements BaseAction.DoneEndListener {
	private final IMCommunity.onDownloadImageListener listener;
	private final String url;
	private final ImageDownloadTask task;

	DownloadImageDoneListener(IMCommunity.onDownloadImageListener listener, String url,
			ImageDownloadTask task) {
		this.listener = listener;
		this.url = url;
		this.task = task;
	}

	@Override
	public final void onActionDoneEnd() {
		if (listener != null) {
			// task.bitmap is read only after the task ends; the url is the caller's own, kept here
			// for the callback.
			listener.onSuccess(url, task.bitmap);
		}
	}
}
