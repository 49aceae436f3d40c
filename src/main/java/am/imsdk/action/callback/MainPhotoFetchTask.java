/*
 * Fetches a user's main photo with one ImageDownloadTask that shares this task's sizes, timeout
 * and progress listener. On success the bitmap comes from that download and the raw bytes from
 * IMImagesMgr's photo under the user's main photo file ID.
 */
package am.imsdk.action.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.action.image.ImageDownloadTask;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.model.userinfo.IMUsersMgr;

import android.graphics.Bitmap;

/**
 * 获取一个用户的主图：bitmap 为 width x height 的缩略图（都为 0 时为原图），buffer 为原图数据
 */
public final class MainPhotoFetchTask extends BaseAction {
	public String customUserID;
	public int width;
	public int height;

	public Bitmap bitmap;
	public byte[] buffer;

	public MainPhotoFetchTask() {
		stepCount = 1;
	}

	@Override
	public final void checkParams() {
	}

	@Override
	public final void runStep(int step) {
		// The step number is not used; with stepCount 1 this runs once.
		final ImageDownloadTask task = new ImageDownloadTask();
		task.customUserID = customUserID;
		task.width = width;
		task.height = height;
		task.timeoutSeconds = timeoutSeconds;
		task.progressListener = progressListener;
		task.failedEndListener = new FailedEndListener() {
			@Override
			public void onActionFailedEnd(String error) {
				failWith(error);
			}
		};
		task.doneEndListener = new DoneEndListener() {
			@Override
			public void onActionDoneEnd() {
				bitmap = task.bitmap;
				IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(
						IMUsersMgr.getInstance().getUserInfo(customUserID).getMainPhotoFileID());
				// buffer stays null when IMImagesMgr has no photo for that file ID.
				if (photo != null) {
					buffer = photo.getBuffer();
				}
				complete();
			}
		};
		task.start();
	}
}
