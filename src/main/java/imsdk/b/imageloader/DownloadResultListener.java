/*
 * Receives the outcome of an IMSDKMainPhoto image download for one ImageCache.ImageRequest. Both
 * outcomes remove the request's pending key; success then hands the bitmap to the cache through a
 * BitmapDeliveryTask on its handler, while failure only logs.
 */
package imsdk.b.imageloader;

import android.graphics.Bitmap;
import android.util.Log;

import imsdk.data.mainphoto.IMSDKMainPhoto;

final class DownloadResultListener implements IMSDKMainPhoto.onDownloadImageListener
{
	ImageCache.ImageRequest owner;
	
	DownloadResultListener(ImageCache.ImageRequest imageRequest)
	{
		owner = imageRequest;
	}

	public final void onFailure(int errorCode, String errorMsg)
	{
		Log.e("imsdk", (new StringBuilder("====下载图片失败,errorCode=")).append(errorCode).append(" errorMsg=").append(errorMsg).toString());
		// The pending key is prefix, underscore, then the URL's hash code.
		owner.imageCache.pendingRequests.remove((new StringBuilder(String.valueOf(owner.prefix))).append("_").append(owner.url.hashCode()).toString());
	}

	public final void onProgress(double progress)
	{
	}

	public final void onSuccess(String imageUrl, Bitmap bitmap)
	{
		owner.imageCache.pendingRequests.remove((new StringBuilder(String.valueOf(owner.prefix))).append("_").append(owner.url.hashCode()).toString());
		// Posting moves onImageDownloaded off the download callback's thread onto the handler's
		// thread.
		owner.imageCache.handler.post(new BitmapDeliveryTask(this, bitmap, imageUrl));
	}
}
