/*
 * Toggles voice playback for one chat row. A click on the row that is already playing stops the
 * player and resets its animation. A click on any other row resets the previously animated row,
 * animates this one and plays its message. The shared state is the adapter's playingPosition,
 * where -1 means nothing is playing, and playingDrawable.
 */
package imsdk.b.audio;

import am.imsdk.model.IMAudioPlayer;
import am.imsdk.model.amim.IMUserMsg;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

final class AudioClickListener implements View.OnClickListener {
	ChatListAdapter owner;
	private final int position;
	private final AnimationDrawable drawable;
	private final IMUserMsg userMsg;
	
	AudioClickListener(ChatListAdapter owner, int position, AnimationDrawable drawable, IMUserMsg userMsg) {
		this.owner = owner;
		this.position = position;
		this.drawable = drawable;
		this.userMsg = userMsg;
	}

	@Override
	public final void onClick(View v) {
		// List positions are never -1, so while nothing is playing every click takes the start
		// branch.
		if (position == owner.playingPosition) {
			IMAudioPlayer.getInstance().stop();
			if (drawable != null) {
				if (drawable.isRunning()) {
					drawable.stop();
					drawable.selectDrawable(0);
					owner.playingDrawable = null;
				}
			}
			
			owner.playingPosition = -1;
		} else {
			owner.playingPosition = position;
			drawable.start();
			if (owner.playingDrawable != null) {
				if (owner.playingDrawable.isRunning()) {
					owner.playingDrawable.stop();
					owner.playingDrawable.selectDrawable(0);
				}
			}
			
			owner.playingDrawable = drawable;
			// The completion listener is given this listener so that it can reach the adapter and
			// clear the same shared fields.
			IMAudioPlayer.getInstance().play(userMsg, new AudioCompletionListener(this, drawable));
		}
	}
	
}
