/*
 * Worker thread that obtains one bitmap, caches it, then posts a display task. It decodes the file
 * only when path equals fallbackPath, and falls back to loading by URL when that yields null;
 * exceptions are swallowed, leaving bitmap null.
 */
package imsdk.b.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

final class ImageLoadThread extends Thread
{
	Bitmap bitmap;
	ImageCache loader;
	private final String path;
	private final String fallbackPath;
	private final String url;
	private final boolean rounded;
	private final ImageView view;

	ImageLoadThread(ImageCache imageCache, String path, String fallbackPath, String url, boolean rounded, ImageView imageView)
	{
		super();
		loader = imageCache;
		this.path = path;
		this.fallbackPath = fallbackPath;
		this.url = url;
		this.rounded = rounded;
		view = imageView;
	}

	public final void run()
	{
		try
		{
			if (path != null && path.equals(fallbackPath))
				bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null)
				bitmap = loader.loadBitmap(url, rounded);
		}
		catch (Exception e)
		{
		}
		
		if (bitmap != null)
		{
			// Rounded bitmaps are cached under a size-suffixed key
			String key = path;
			if (rounded)
				key = (new StringBuilder(String.valueOf(path))).append(256).append(256).toString();
			loader.putBitmap(key, bitmap);
		}
		// The display task is posted even when bitmap is null.
		loader.handler.post(new BitmapDisplayTask(this, view, path));
	}
}
