package imsdk.b.imageloader;

import am.imsdk.cache.UserImageHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Avatar loader for the chat rows: memory cache, then the local image store on a thread; the
 * result is shown on the main thread if the view still waits for the same file.
 */
public final class ImageCache {
	private static ImageCache instance;

	/** Downloads under way, keyed prefix + "_" + url.hashCode(). */
	final Map pendingRequests = new ConcurrentHashMap();
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The entry size is not overridden, so this holds 64 bitmaps whatever their size.
	 */
	private final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(64);

	private ImageCache() {
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public void loadImage(ImageView view, String fileID, int width, int height) {
		if (view == null || fileID == null || fileID.length() == 0) {
			return;
		}
		// The tag is set before the lookup so that a load still running for an earlier file on
		// this recycled view is not displayed.
		view.setTag(fileID);
		Bitmap bitmap = bitmaps.get(fileID);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		// Memory misses are loaded off the main thread.
		new ImageLoadThread(this, fileID, null, fileID, false, view).start();
	}

	/** Reads the image from the local store; null when it is not there. */
	Bitmap loadBitmap(String url, boolean rounded) {
		return UserImageHelper.getPhotoBitmap(url);
	}

	void putBitmap(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	void displayBitmap(ImageView view, Bitmap bitmap, String key) {
		// Only shown if the view still waits for this key; otherwise the row now shows another
		// file.
		if (bitmap != null && key != null && key.equals(view.getTag())) {
			view.setImageBitmap(bitmap);
		}
	}

	void onImageDownloaded(String url, Bitmap bitmap, String reportedUrl) {
		// A failed load is not cached, so the next request tries again.
		if (bitmap != null) {
			putBitmap(url, bitmap);
		}
	}

	static final class ImageRequest {
		ImageCache imageCache;
		String prefix;
		String url;
	}
}
