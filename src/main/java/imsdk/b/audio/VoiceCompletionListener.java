package imsdk.b.audio;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;

final class VoiceCompletionListener implements MediaPlayer.OnCompletionListener
{
	private TeamAudioClickListener owner;
	private final AnimationDrawable animation;
	
	VoiceCompletionListener(TeamAudioClickListener teamAudioClickListener, AnimationDrawable drawable)
	{
		owner = teamAudioClickListener;
		animation = drawable;
	}

	@Override
	public final void onCompletion(MediaPlayer player)
	{
		// Stopping leaves the current frame showing, so the first frame is reselected; clearing
		// the playing drawable and setting position -1 marks that nothing is playing.
		animation.stop();
		animation.selectDrawable(0);
		owner.owner.playingDrawable = null;
		owner.owner.playingPosition = -1;
	}
}
