package imsdk.emoticon;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.TextView;

/**
 * Animated emoticon inside an ImageSpan. A span's drawable has no callback of its own, so this one
 * redraws its TextView on every frame and schedules the frames on it.
 */
public final class AnimatedEmoticonDrawable extends AnimationDrawable {
	private final TextView view;

	// Drawable keeps its callback weakly, so the drawable holds it here.
	private final Drawable.Callback callback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			view.invalidate();
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// when is absolute uptime, but postDelayed takes a delay; when = now + 100 posts after
			// 100 ms.
			view.postDelayed(what, when - SystemClock.uptimeMillis());
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			// Drops a frame that is already posted, so a stopped animation does not advance.
			view.removeCallbacks(what);
		}
	};

	public AnimatedEmoticonDrawable(TextView view) {
		this.view = view;
		// The callback must be set before start(), or no frame is scheduled or drawn.
		setCallback(callback);
	}
}
