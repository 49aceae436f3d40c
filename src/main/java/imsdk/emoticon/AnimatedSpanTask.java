/*
 * Builds animated emoticon spans on a background thread started by
 * EmoticonSpanner.setAnimatedText. For each emoticon range it decodes the GIF from the gif
 * directory into an AnimatedEmoticonDrawable and attaches it as an ImageSpan over that range of a
 * fresh SpannableString. Frame 0 is shared with other callers through
 * EmoticonGifLoader.bitmapCache, keyed by file name. If the view's text changes while this runs,
 * the task gives up. Otherwise it registers the drawables in the spanner's activeRequests under
 * the view, then posts an AnimatedEmoticonDrawableTask on the handler 50 ms later.
 */
package imsdk.emoticon;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import am.imsdk.community.parse.EmoticonGifLoader;
import am.imsdk.community.parse.GifStorage;

final class AnimatedSpanTask implements Runnable {
	private EmoticonSpanner spanner;

	private final TextView view;

	private final String text;

	/**
	 * EmoticonSpanner.EmoticonRange items whose code field already holds the GIF file name, not
	 * the brace code.
	 */
	private final List ranges;

	private final Handler handler;

	/**
	 * Caret position captured before setAnimatedText cleared the view, passed through to the
	 * posted task.
	 */
	private final int start;

	AnimatedSpanTask(EmoticonSpanner spanner, String text, List ranges,
			TextView view, Handler handler, int start) {
		this.spanner = spanner;
		this.text = text;
		this.ranges = ranges;
		this.view = view;
		this.handler = handler;
		this.start = start;
	}

	@Override
	public final void run() {
		SpannableString styledText = new SpannableString(this.text);

		List espans = new ArrayList();

		for (int i = 0; i < this.ranges.size(); i++) {
			AnimatedEmoticonDrawable espan = new AnimatedEmoticonDrawable(
					this.view);
			GifDecoder decoder = new GifDecoder();
			FileInputStream is;
			try {
				File f = new File(GifStorage.getGifDir(),
						((EmoticonSpanner.EmoticonRange) this.ranges.get(i)).code);
				// A missing file skips this range: no span is set and nothing is added to espans,
				// so the range keeps the static image applied earlier.
				if (!f.exists())
					continue;
				is = new FileInputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				is = null;
			}
			int status = decoder.read(is);

			String code = ((EmoticonSpanner.EmoticonRange) this.ranges.get(i)).code;

			// Only frame 0 comes from the cache; every later frame is decoded fresh on each run.
			Bitmap bitmap = (Bitmap) EmoticonGifLoader.bitmapCache.get(code);
			
			Drawable frame;
			if (status == GifDecoder.STATUS_OK) {
				if (bitmap != null) {
					 frame = new BitmapDrawable(bitmap);
				} else {
					bitmap = decoder.getFrame(0);
					frame = new BitmapDrawable(bitmap);
					EmoticonGifLoader.bitmapCache.put(code, bitmap);
				}
				espan.addFrame(frame, decoder.getDelay(0));
				// Starts at 1 because frame 0 was added above; nextBitmap advances the decoder one
				// frame per call.
				for (int k = 1; k < decoder.getFrameCount(); k++) {
					 frame = new BitmapDrawable(decoder.nextBitmap());

					espan.addFrame(frame, decoder.getDelay(k));
				}

			} else {
				try {
					if (bitmap != null) {
						 frame = new BitmapDrawable(bitmap);
					} else {
						bitmap = EmoticonGifLoader.loadCachedBitmap(code);
						frame = new BitmapDrawable(bitmap);
						EmoticonGifLoader.bitmapCache.put(code, bitmap);
					}
					// An undecodable GIF becomes a single still frame shown for 1000 ms.
					espan.addFrame(frame, 1000);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
			}

			espan.setBounds(0, 0, EmoticonGifLoader.emoticonWidth, EmoticonGifLoader.emoticonHeight);
			espan.setOneShot(false);
      // end is the inclusive index of '}', so +1 gives the exclusive span end; "{ab}" at 0..3
      // spans [0, 4).
      styledText.setSpan(new ImageSpan(espan,ImageSpan.ALIGN_BOTTOM), ((EmoticonSpanner.EmoticonRange)this.ranges.get(i)).start, ((EmoticonSpanner.EmoticonRange)this.ranges.get(i)).end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			espans.add(espan);
			// The view's text equals this.text as long as no newer call has replaced it; a
			// mismatch drops the drawables built so far, and none are registered or posted.
			if (!this.view.getText().toString().equals(this.text)) {
				return;
			}

		}

		// Locks the same map that stopAll, stopAnimations and setAnimatedText iterate or clear on
		// other threads.
		synchronized (this.spanner.activeRequests) {
			this.spanner.activeRequests.put(this.view, espans);
		}

		this.handler.postDelayed(new AnimatedEmoticonDrawableTask(
				this, this.view, this.text, styledText, this.start,
				espans), 50L);
	}
}
