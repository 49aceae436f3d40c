/*
 * Declares the callback interfaces for fetching and downloading main photos, and reads a user's
 * locally saved main photo file ID through MainPhotoHelper.
 */
package imsdk.data.mainphoto;

import am.imsdk.facade.MainPhotoHelper;

import android.graphics.Bitmap;

/**
 * 用户主图（头像）
 */
public final class IMSDKMainPhoto {

	/**
	 * 获取主图的回调接口：进度为 0..1
	 */
	public static interface OnBitmapRequestProgressListener {
		/**
		 * There are two onSuccess overloads: one gets the decoded image with its raw bytes, the
		 * other a file ID and its URL.
		 */
		void onSuccess(Bitmap bitmap, byte[] buffer);

		void onSuccess(String fileID, String fileUrl);

		void onFailure(String error);

		void onProgress(double progress);
	}

	/**
	 * 下载主图的回调接口
	 */
	public static interface onDownloadImageListener {
		void onSuccess(String customUserID, Bitmap bitmap);

		void onFailure(int errorCode, String error);

		void onProgress(double progress);
	}

	/**
	 * 本地保存的某个用户的主图文件ID（没有时为 null）
	 */
	public static String getFileID(String customUserID) {
		return MainPhotoHelper.getMainPhotoFileID(customUserID);
	}
}
