/*
 * Uploads a bitmap as the user's own main photo in two steps. Step 1 takes the photo's bytes from
 * IMImagesMgr, uploads them with a nested FileUploadTask and reports the local and server file IDs
 * to IMImagesMgr. Step 2 writes the server ID under "p" in the stored base info JSON and sends it
 * with a BaseInfoRequest. onDone then stores the ID in IMPrivateMyself and posts
 * "MainPhotoUpdated".
 */
package am.imsdk.action.callback;

import am.imsdk.action.BaseAction;
import am.imsdk.action.upload.FileUploadTask;
import am.imsdk.command.userinfo.BaseInfoRequest;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.serverfile.image.IMImagePhoto;
import am.imsdk.model.serverfile.image.IMImagesMgr;
import am.imsdk.t.DTNotificationCenter;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传自己的主图：1 上传图片文件，2 把新的文件ID写入 baseinfo 的 "p"；成功后保存并发出 "MainPhotoUpdated"
 */
public final class ImageUploadTask extends BaseAction {
	public Bitmap bitmap;

	private String fileID = "";

	public ImageUploadTask() {
		stepCount = 2;
	}

	@Override
	public final void checkParams() {
		if (bitmap == null) {
			failWith("bitmap is null");
		}
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
		case 1: {
			final IMImagePhoto photo = IMImagesMgr.getInstance().getPhoto(bitmap);
			final FileUploadTask task = new FileUploadTask();
			task.fileData = photo.getBuffer();
			// The nested upload gets this task's timeout.
			task.timeoutSeconds = timeoutSeconds;
			task.progressListener = new ProgressListener() {
				@Override
				public void onProgress(double percentage) {
					// The upload fills 90% of this task's progress: 50% uploaded reports 45.
					reportProgress(percentage * 0.9);
				}
			};
			task.failedEndListener = new FailedEndListener() {
				@Override
				public void onActionFailedEnd(String error) {
					failWith(error);
				}
			};
			task.doneEndListener = new DoneEndListener() {
				@Override
				public void onActionDoneEnd() {
					fileID = task.newFileID;
					IMImagesMgr.getInstance().replacePhotoFileID(photo.mFileID, fileID);
					nextStep();
				}
			};
			task.start();
		}
			break;
		case 2: {
			JSONObject json = new JSONObject();
			try {
				String oldBaseInfo = IMPrivateMyself.getInstance().getBaseInfo();
				// The other base info keys are kept: the old JSON is parsed and only "p" is
				// replaced; with nothing stored, a new object is used.
				if (oldBaseInfo.length() > 0) {
					json = new JSONObject(oldBaseInfo);
				}
				json.put("p", fileID);
			} catch (JSONException e) {
				// Stored base info that isn't valid JSON fails the task.
				failInternal();
				return;
			}

			BaseInfoRequest request = new BaseInfoRequest();
			request.baseInfo = json.toString();
			request.requestCallback = new FailedCallback(this);
			request.responseListener = new SuccessCallback(this);
			request.send();
		}
			break;
		default:
		}
	}

	@Override
	public final void onDone() {
		IMPrivateMyself.getInstance().setMainPhotoFileID(fileID);
		IMPrivateMyself.getInstance().saveFile();
		DTNotificationCenter.getInstance().postNotification("MainPhotoUpdated",
				IMPrivateMyself.getInstance().getCustomUserID());
	}
}
