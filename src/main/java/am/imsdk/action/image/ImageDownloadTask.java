/*
 * Has two paths. With url set, only step 1 acts and downloads the bytes directly. Otherwise steps
 * 1 and 2 refresh the user's uid and base info, and step 3 downloads the main photo by its file
 * ID. Both paths use a nested DownloadTask whose end listeners call back into this task.
 * onDownloaded decodes the bytes, caching them in IMImagesMgr on the file ID path, and fails when
 * no bitmap results.
 */
package am.imsdk.action.image;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImageThumbnail;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Downloads a picture into bitmap: the main photo of customUserID (its uid and base info are
 * fetched first, the photo lands in IMImagesMgr), or the picture at url. With a width and a height
 * the bitmap is a thumbnail of that size.
 */
public final class ImageDownloadTask extends BaseAction {
	public String customUserID;
	public String url;
	public int width;
	public int height;
	public Bitmap bitmap;

	private String fileID = "";

	public ImageDownloadTask() {
		stepCount = 3;
	}

	@Override
	public void checkParams() {
	}

	@Override
	public void runStep(int step) {
		// url takes precedence; on this path only step 1 acts, and its download ends the task
		// through onDownloaded.
		if (url != null && url.length() > 0) {
			if (step == 1) {
				download(null);
			}
			return;
		}
		switch (step) {
		case 1:
			lookupUid(customUserID);
			break;
		case 2:
			fetchBaseInfo(IMUsersMgr.getInstance().getUID(customUserID));
			break;
		case 3:
			fileID = IMUsersMgr.getInstance().getUserInfo(customUserID).getMainPhotoFileID();
			// A user without a main photo fails here, before any download.
			if (fileID == null || fileID.length() == 0) {
				failWith("no main photo");
				return;
			}
			download(fileID);
			break;
		}
	}

	private void download(String fileID) {
		final DownloadTask task = new DownloadTask();
		task.fileID = fileID;
		// A null fileID selects url; otherwise url is cleared so the DownloadTask uses the file
		// ID.
		task.url = fileID == null ? url : null;
		task.timeoutSeconds = timeoutSeconds;
		task.progressListener = progressListener;
		task.failedEndListener = new ImageDownloadFailed(this);
		task.doneEndListener = new ImageDownloadDone(this, task);
		task.start();
	}

	final void onDownloaded(byte[] bytes) {
		// fileID is set only on the main photo path, so an empty value means the bytes came from
		// url and are decoded without caching.
		if (fileID.length() > 0) {
			IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(fileID);
			photo.setBuffer(bytes);
			photo.saveFile();
			// Both sizes must be positive to get a thumbnail; otherwise the full photo's bitmap is
			// used.
			if (width > 0 && height > 0) {
				IMImageThumbnail thumbnail = IMImagesMgr.getInstance().getThumbnail(fileID, width, height);
				bitmap = thumbnail == null ? null : thumbnail.getBitmap();
			} else {
				bitmap = photo.getBitmap();
			}
		} else {
			bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bitmap != null && width > 0 && height > 0) {
				// Scales to exactly width x height with filtering; the aspect ratio is not kept.
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
		}
		if (bitmap == null) {
			DTLog.e("bitmap == null");
			failWith("decode image failed");
			return;
		}
		complete();
	}

	private static final class ImageDownloadDone implements BaseAction.DoneEndListener {
		private final ImageDownloadTask owner;
		private final DownloadTask task;

		ImageDownloadDone(ImageDownloadTask owner, DownloadTask task) {
			this.owner = owner;
			this.task = task;
		}

		@Override
		public void onActionDoneEnd() {
			// Hands the finished download's bytes to onDownloaded.
			owner.onDownloaded(task.responseBody);
		}
	}

	private static final class ImageDownloadFailed implements BaseAction.FailedEndListener {
		private final ImageDownloadTask owner;

		ImageDownloadFailed(ImageDownloadTask owner) {
			this.owner = owner;
		}

		@Override
		public void onActionFailedEnd(String error) {
			owner.failWith(error);
		}
	}
}
