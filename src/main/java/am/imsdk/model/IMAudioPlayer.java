/*
 * Plays one audio message at a time through a single MediaPlayer. play stops any current playback,
 * looks up the message's IMAudio, and either starts it at once or downloads it and starts it from
 * the download callback. mPlayingMsg records which message the latest play asked for, so a late
 * download cannot override a newer play or a stop.
 */
package am.imsdk.model;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.model.ambase.IMBaseMsg;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.t.DTLog;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays the audio of one audio message with MediaPlayer, downloading it first when it is not
 * stored yet; one message at a time.
 */
public final class IMAudioPlayer {
	private static IMAudioPlayer singleton;

	private MediaPlayer mPlayer;
	/**
	 * Set before a download starts; AudioDownloaded plays only if this is still the same message.
	 */
	private IMBaseMsg mPlayingMsg;

	public static synchronized IMAudioPlayer getInstance() {
		if (singleton == null) {
			singleton = new IMAudioPlayer();
		}
		return singleton;
	}

	/**
	 * Stops what plays and starts msg's audio; listener hears the end of it. False when the
	 * message has no audio.
	 */
	public boolean play(IMBaseMsg msg, MediaPlayer.OnCompletionListener listener) {
		stop();
		IMAudio audio = IMAudiosMgr.getInstance().getAudio(msg.getFileID());
		if (audio == null) {
			return false;
		}
		mPlayingMsg = msg;
		if (audio.isLocalFileExist()) {
			return start(audio, listener);
		}
		DownloadTask task = new DownloadTask();
		task.fileID = audio.mFileID;
		task.doneEndListener = new AudioDownloaded(this, msg, audio, task, listener);
		task.start();
		// True here means the download began, not that playback will succeed.
		return true;
	}

	/**
	 * False while a download is pending, because mPlayer is only set once playback actually
	 * starts.
	 */
	public boolean isPlaying() {
		return mPlayer != null;
	}

	public void stop() {
		mPlayingMsg = null;
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				DTLog.e("MediaPlayer stop: " + e);
			}
			mPlayer.release();
			mPlayer = null;
		}
	}

	private boolean start(IMAudio audio, final MediaPlayer.OnCompletionListener listener) {
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(audio.getLocalFullPath());
			// prepare is synchronous, so start returns only after the file is ready or has failed.
			player.prepare();
		} catch (IOException | RuntimeException e) {
			DTLog.e("MediaPlayer prepare failed: " + e);
			player.release();
			return false;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A newer play may have replaced mPlayer; stopping only when it is still this
				// player avoids releasing the new one.
				if (mPlayer == player) {
					stop();
				}
				if (listener != null) {
					listener.onCompletion(mp);
				}
			}
		});
		mPlayer = player;
		player.start();
		return true;
	}

	private static final class AudioDownloaded implements BaseAction.DoneEndListener {
		private final IMAudioPlayer player;
		private final IMBaseMsg msg;
		private final IMAudio audio;
		private final DownloadTask task;
		private final MediaPlayer.OnCompletionListener listener;

		AudioDownloaded(IMAudioPlayer player, IMBaseMsg msg, IMAudio audio, DownloadTask task,
				MediaPlayer.OnCompletionListener listener) {
			this.player = player;
			this.msg = msg;
			this.audio = audio;
			this.task = task;
			this.listener = listener;
		}

		@Override
		public void onActionDoneEnd() {
			// The downloaded bytes are stored before the check, so a later play finds the file
			// locally even when this one was cancelled.
			audio.mBuffer = task.responseBody;
			audio.saveFile();
			// a stop() or another play() since then wins
			if (player.mPlayingMsg == msg) {
				player.start(audio, listener);
			}
		}
	}
}
