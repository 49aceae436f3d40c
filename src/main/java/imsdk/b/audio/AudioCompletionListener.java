/*
 * Resets a voice row when playback finishes: it stops the animation, shows the first frame, and
 * clears the adapter's playingDrawable and playingPosition (to -1), reaching the adapter through
 * the click listener's owner field.
 */
package imsdk.b.audio;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
	private AudioClickListener owner;
	private final AnimationDrawable drawable;
	
	AudioCompletionListener(AudioClickListener owner, AnimationDrawable drawable) {
		this.owner = owner;
		this.drawable = drawable;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		drawable.stop();
		drawable.selectDrawable(0);
		owner.owner.playingDrawable = null;
		owner.owner.playingPosition = -1;
	}
}
