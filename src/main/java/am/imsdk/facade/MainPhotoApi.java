package am.imsdk.facade;

import am.imsdk.action.callback.ImageUploadTask;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.t.DTNotificationCenter;

import android.graphics.Bitmap;
import android.net.Uri;

import imsdk.data.IMMyself;

/**
 * Static access to the current user's main photo; every getter uses IMMyself.getCustomUserID().
 */
public final class MainPhotoApi {
	static IMMyself.OnInitializedListener initializedListener;
	
	static {
		// The observer is registered once when the class loads, so the listener set later is
		// reached through the static field.
		DTNotificationCenter.getInstance().addObserver("MainPhotoModuleInitialized", new InitializedObserver());
	}
	
	/**
	 * Get the thumbnail of main photo.
	 * @param width
	 * @param height
	 * @return the bitmap of main photo
	 */
	public static Bitmap getMainPhotoBitmap(int width, int height) {
		return MainPhotoHelper.getMainPhotoThumbnail(IMMyself.getCustomUserID(),width,height);
	}
	
	/**
	 * Upload main photo.
	 * @param bitmap should not be null
	 * @param listener
	 */
	public static void uploadMainPhoto(Bitmap bitmap, IMMyself.OnActionProgressListener listener) {
		// Null input fails at once through the listener if there is one, and no upload task is
		// created.
		if(bitmap == null) {
			if(listener != null) {
				listener.onFailure("bitmap shouldn't be null.");
			}
			
			return;
		}
		
		ImageUploadTask imageUploadTask = new ImageUploadTask();
		imageUploadTask.bitmap = bitmap;
		// The same listener, possibly null, is wrapped for failure, completion and progress.
		imageUploadTask.failedListener = new UploadFailBridge(listener);
		imageUploadTask.doneEndListener = new UploadDoneBridge(listener);
		imageUploadTask.progressListener = new ProgressForwarder(listener);
		imageUploadTask.start();
	}
	
	/**
	 * Set Initialized Listener
	 * @param listener
	 */
	public static void setInitializedListener(IMMyself.OnInitializedListener listener) {
		// Only one listener is kept; a later call replaces the earlier one.
		initializedListener = listener;
	}
	
	/**
	 * Check if the user info is initialized.
	 * @return true if initialized
	 */
	public static boolean isUserInfoInitialized() {
		// Reads the same flag as CustomUserInfoApi.isUserInfoInitialized.
		return IMPrivateMyself.getInstance().getCustomUserInfoInitedInFact();
	}
	
	/**
	 * Get the bitmap of main photo.
	 * @return the bitmap of main photo
	 */
	public static Bitmap getMainPhotoBitmapDefault() {
		return MainPhotoHelper.getMainPhotoBitmap(IMMyself.getCustomUserID());
	}
	
	/**
	 * Get the URI of main photo with the given size.
	 * @param width
	 * @param height
	 * @return the main photo URI with the given size
	 */
	public static Uri getMainPhotoUriOfSize(int width,int height) {
		return MainPhotoHelper.getMainPhotoThumbnailUri(IMMyself.getCustomUserID(), width, height);
	}
	
	/**
	 * Get the URI of main photo file
	 * @return the URI of main photo file
	 */
	public static Uri getMainPhotoUri() {
		return MainPhotoHelper.getMainPhotoUri(IMMyself.getCustomUserID());
	}
	
	/**
	 * Get the byte array of the thumbnail with given size.
	 * @param width
	 * @param height
	 * @return the byte array of thumbnail with given size
	 */
	public static byte[] getMainPhotoBytesOfSize(int width,int height) {
		return MainPhotoHelper.getMainPhotoThumbnailBytes(IMMyself.getCustomUserID(), width, height);
	}
	
	/**
	 * Get the byte array of the main photo file
	 * @return the byte array of main photo file
	 */
	public static byte[] getMainPhotoBytes() {
		return MainPhotoHelper.getMainPhotoBytes(IMMyself.getCustomUserID());
	}
	
	/**
	 * Return the description of the last error.
	 * @return the last error
	 */
	public static String getLastError() {
		// Errors from these getters are recorded by MainPhotoHelper, so they are read from there.
		return MainPhotoHelper.getLastError();
	}
}
