/*
 * Runnable posted by DownloadResultListener.onSuccess onto the image cache's handler, so the
 * downloaded bitmap reaches ImageCache.onImageDownloaded on that handler's thread.
 */
package imsdk.b.imageloader;

import android.graphics.Bitmap;

final class BitmapDeliveryTask implements Runnable
{
	private DownloadResultListener owner;
	private final Bitmap bitmap;
	private final String imageUrl;

	BitmapDeliveryTask(DownloadResultListener downloadResultListener, Bitmap bitmap, String imageUrl)
	{
		owner = downloadResultListener;
		this.bitmap = bitmap;
		this.imageUrl = imageUrl;
	}

	public final void run()
	{
		owner.owner.imageCache.onImageDownloaded(owner.owner.url, bitmap, imageUrl);
	}
}
