/*
 * Both methods check their input first; a bad input goes straight to the failure callback, and no
 * task is made. Otherwise they make a task, attach progress, failure and completion callbacks
 * built from the listener, and start it. The completion callback receives the task as well as the
 * listener. The class holds no state.
 */
package am.imsdk.facade;

import am.imsdk.action.download.DownloadTask;
import am.imsdk.action.upload.FileUploadTask;
import am.imsdk.model.IMParamJudge;

import imsdk.data.file.IMSDKFile;

/**
 * IMSDKFile's work: upload bytes for a file ID, download a file ID's bytes. The listener hears
 * progress (0..100), then success or failure (code 1001), on the main thread.
 */
public final class FileFacade {
	/**
	 * The private constructor keeps the class to its static methods.
	 */
	private FileFacade() {
	}

	public static void downloadFile(String fileID, IMSDKFile.onDownloadFileListener listener) {
		if (!IMParamJudge.isFileIDLegal(fileID)) {
			// The reason given is IMParamJudge's last error from the check just made.
			new DownloadFileFailureCallback(listener).onActionFailed(IMParamJudge.getLastError());
			return;
		}

		DownloadTask task = new DownloadTask();
		task.fileID = fileID;
		task.progressListener = new DownloadProgressCallback(listener);
		task.failedListener = new DownloadFileFailureCallback(listener);
		task.doneEndListener = new DownloadCompletionCallback(listener, task);
		task.start();
	}

	public static void upload(byte[] byteArray, IMSDKFile.onUploadFileListener listener) {
		if (byteArray == null || byteArray.length == 0) {
			// Null and zero-length arrays are both refused with the same message.
			new UploadFileFailureCallback(listener).onActionFailed("byteArray is empty");
			return;
		}

		FileUploadTask task = new FileUploadTask();
		task.fileData = byteArray;
		task.progressListener = new UploadProgressCallback(listener);
		task.failedListener = new UploadFileFailureCallback(listener);
		task.doneEndListener = new UploadCompletionCallback(listener, task);
		task.start();
	}
}
