/*
 * Toggles voice playback for one team chat row in the same way as the one-to-one listener. A click
 * on the row at playingPosition stops the player and resets its animation. A click on any other
 * row stops the previous row's animation, animates this row and plays the message.
 * VoiceCompletionListener receives this listener and the drawable for when playback ends.
 */
package imsdk.b.audio;

import am.imsdk.model.IMAudioPlayer;
import am.imsdk.model.amimteam.IMTeamMsg;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

/**
 * 点击消息默认处理器
 */
final class TeamAudioClickListener implements View.OnClickListener {
	TeamChatAdapter owner;
	
	private final int position;
	private final AnimationDrawable drawable;
	private final IMTeamMsg teamMsg;
	
	TeamAudioClickListener(TeamChatAdapter owner, int position, AnimationDrawable drawable, IMTeamMsg teamMsg) {
		this.owner = owner;
		this.position = position;
		this.drawable = drawable;
		this.teamMsg = teamMsg;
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
			
			owner.playingDrawable = null;
			owner.playingDrawable = drawable;
			IMAudioPlayer.getInstance().play(teamMsg, new VoiceCompletionListener(this, drawable));
		}
	}
}
