/*
 * Runnable that ImageLoadThread posts to the cache's handler, passing that thread's bitmap,
 * possibly null, to ImageCache.displayBitmap for the view.
 */
package imsdk.b.imageloader;

import android.widget.ImageView;

final class BitmapDisplayTask implements Runnable
{
	private final ImageView view;
	private ImageLoadThread task;
	private final String imageUrl;

	BitmapDisplayTask(ImageLoadThread imageLoadThread, ImageView imageView, String imageUrl)
	{
		task = imageLoadThread;
		view = imageView;
		this.imageUrl = imageUrl;
	}

	public final void run()
	{
		task.loader.displayBitmap(view, task.bitmap, imageUrl);
	}
}
