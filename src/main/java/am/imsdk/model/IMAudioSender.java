/*
 * Records one voice clip at a time into a fixed cache file and, when asked, turns it into an audio
 * message. startRecordingToUser or startRecordingToGroup starts the MediaRecorder and remembers
 * the target; stopRecording stops it, reads and deletes the file, stores the bytes as an IMAudio,
 * builds the JSON content and hands it to sendToUser or sendToTeam. Each send first saves an
 * unsent message and inserts it into the chat history, then starts a send task whose callbacks
 * move it to sent and report to the listener. State lives in the singleton's fields, so start and
 * stop calls must alternate.
 */
package am.imsdk.model;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.action.BaseAction;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.model.amim.IMUserMsgsMgr;
import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.model.amimteam.IMTeamMsgsMgr;
import am.imsdk.model.im.IMPrivateRecentContacts;
import am.imsdk.model.im.IMUserChatMsgHistory;
import am.imsdk.model.im.IMUserMsgHistoriesMgr;
import am.imsdk.model.imteam.IMTeamChatMsgHistory;
import am.imsdk.model.imteam.IMTeamMsgHistoriesMgr;
import am.imsdk.model.serverfile.audio.IMAudio;
import am.imsdk.model.serverfile.audio.IMAudiosMgr;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTNotificationCenter;
import am.imsdk.task.msg.SendTeamMsgWithFileTask;
import am.imsdk.task.msg.UserMsgSender;

import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a voice message with MediaRecorder (AMR) for one user or one group; stopRecording
 * either discards it or stores it as an IMAudio and sends it as an audio message (upload, then
 * send). A user send posts "StopRecordingThenSendAudio" or "StopRecordingThenSendAudioFailed"
 * with the IMUserMsg.
 */
public final class IMAudioSender {
	/**
	 * The record callbacks fire from stopRecording itself; the send callbacks fire later from the
	 * send task.
	 */
	public interface OnAudioSenderListener {
		void onRecordSuccess();

		void onRecordFailure(String reason);

		void onSendSuccess();

		void onSendFailure(String reason);
	}

	private static IMAudioSender singleton;

	private MediaRecorder mRecorder;
	private File mRecordFile;
	/**
	 * Non-null selects a user send; startRecordingToGroup sets it to null and keeps the group in
	 * mToTeamID.
	 */
	private String mToCustomUserID;
	private long mToTeamID;
	/**
	 * Wall-clock start used for the message's durationInMilliSeconds.
	 */
	private long mStartTime;

	public static synchronized IMAudioSender getInstance() {
		if (singleton == null) {
			singleton = new IMAudioSender();
		}
		return singleton;
	}

	public boolean startRecordingToUser(String customUserID) {
		if (!startRecording()) {
			return false;
		}
		mToCustomUserID = customUserID;
		mToTeamID = 0;
		return true;
	}

	public boolean startRecordingToGroup(String groupID) {
		// The group ID is checked before the recorder starts, so an illegal ID leaves nothing
		// running; IMParamJudge keeps the reason.
		if (!IMParamJudge.isGroupIDLegal(groupID) || !startRecording()) {
			return false;
		}
		mToCustomUserID = null;
		// isGroupIDLegal has already parsed this string, so parseLong cannot throw here.
		mToTeamID = Long.parseLong(groupID);
		return true;
	}

	private boolean startRecording() {
		// A non-null recorder means a recording is running; a second start is refused rather than
		// replacing it.
		if (mRecorder != null) {
			DTLog.e("already recording");
			return false;
		}
		mRecordFile = new File(AppContext.getContext().getCacheDir(), "im_record.amr");
		// Removes a file left by an earlier recording so its bytes cannot be read back as this
		// one.
		mRecordFile.delete();
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mRecordFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			DTLog.e("MediaRecorder start failed: " + e);
			// On failure the recorder is released and mRecorder stays null, so a later
			// stopRecording reports "not recording".
			recorder.release();
			return false;
		}
		mRecorder = recorder;
		mStartTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * Ends the recording begun by startRecordingTo*; needSend false discards it. False when no
	 * recording is running.
	 */
	public boolean stopRecording(boolean needSend, long timeoutSeconds, OnAudioSenderListener listener,
			long clientSendTime) {
		if (mRecorder == null) {
			DTLog.e("not recording");
			return false;
		}
		// Measured before stop, e.g. a start at 10000 ms and a stop at 12350 ms gives 2350.
		long duration = System.currentTimeMillis() - mStartTime;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			DTLog.e("MediaRecorder stop failed: " + e);
		}
		mRecorder.release();
		mRecorder = null;

		byte[] buffer = readRecordFile();
		// The file is deleted right after reading, so each recording is read once whether or not
		// it is sent.
		mRecordFile.delete();
		if (!needSend) {
			return true;
		}
		// Only reached when sending; a discarded recording never calls the listener.
		if (buffer == null || buffer.length == 0) {
			if (listener != null) {
				listener.onRecordFailure("record failed");
			}
			return true;
		}
		if (listener != null) {
			listener.onRecordSuccess();
		}

		IMAudio audio = IMAudiosMgr.getInstance().getAudio(buffer);
		audio.saveFile();
		// The content looks like {"fileID":..., "durationInMilliSeconds":2350, "format":"amr"}.
		JSONObject content = new JSONObject();
		try {
			content.put("fileID", audio.mFileID);
			content.put("durationInMilliSeconds", duration);
			content.put("format", "amr");
		} catch (JSONException e) {
			DTLog.e("content error " + e);
			return false;
		}

		if (mToCustomUserID != null) {
			sendToUser(content.toString(), timeoutSeconds, listener, clientSendTime);
		} else {
			sendToTeam(content.toString(), timeoutSeconds, listener, clientSendTime);
		}
		return true;
	}

	private byte[] readRecordFile() {
		if (mRecordFile == null || !mRecordFile.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(mRecordFile);
			// The whole file is read into one array sized from its length; the loop ends when the
			// array is full or at end of stream.
			byte[] buffer = new byte[(int) mRecordFile.length()];
			int pos = 0;
			int n;
			while (pos < buffer.length && (n = in.read(buffer, pos, buffer.length - pos)) > 0) {
				pos += n;
			}
			in.close();
			return buffer;
		} catch (IOException e) {
			DTLog.e("read record failed: " + e);
			return null;
		}
	}

	private void sendToUser(String content, long timeoutSeconds, OnAudioSenderListener listener,
			long clientSendTime) {
		String to = mToCustomUserID;
		// The unsent message is keyed by clientSendTime, which also becomes the sender's
		// startTime.
		IMUserMsg userMsg = IMUserMsgsMgr.getInstance().getUnsentUserMsg(to, clientSendTime);
		userMsg.mToCustomUserID = to;
		userMsg.mContent = content;
		userMsg.mUserMsgType = IMUserMsg.UserMsgType.Audio;
		userMsg.saveFile();

		IMUserChatMsgHistory history = IMUserMsgHistoriesMgr.getInstance().getUserChatMsgHistory(to);
		// Inserting and notifying before the send lets the chat show the message while it is
		// pending.
		history.insertUnsentUserMsg(userMsg.mClientSendTime);
		history.saveFile();
		DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey());

		UserMsgSender sender = new UserMsgSender();
		sender.message = userMsg;
		sender.doneEndListener = new UserAudioSent(history, userMsg, listener);
		sender.failedEndListener = new UserAudioFailed(userMsg, listener);
		// A timeout of zero or less keeps the sender's default.
		if (timeoutSeconds > 0) {
			sender.timeoutSeconds = timeoutSeconds;
		}
		sender.startTime = clientSendTime;
		sender.start();
	}

	private void sendToTeam(String content, long timeoutSeconds, OnAudioSenderListener listener,
			long clientSendTime) {
		IMTeamMsg teamMsg = IMTeamMsgsMgr.getInstance().getUnsentTeamMsg(mToTeamID, clientSendTime);
		teamMsg.mTeamID = mToTeamID;
		teamMsg.mContent = content;
		teamMsg.mTeamMsgType = IMTeamMsg.TeamMsgType.Audio;
		teamMsg.saveFile();

		IMTeamChatMsgHistory history = IMTeamMsgHistoriesMgr.getInstance().getTeamChatMsgHistory(mToTeamID);
		history.insertUnsentTeamMsg(teamMsg.mClientSendTime);
		history.saveFile();
		DTNotificationCenter.getInstance().postNotification(history.getNewMsgNotificationKey());

		SendTeamMsgWithFileTask task = new SendTeamMsgWithFileTask();
		task.teamMsg = teamMsg;
		task.doneEndListener = new TeamAudioSent(history, teamMsg, listener);
		task.failedEndListener = new TeamAudioFailed(listener);
		if (timeoutSeconds > 0) {
			task.timeoutSeconds = timeoutSeconds;
		}
		task.startTime = clientSendTime;
		task.start();
	}

	private static final class UserAudioSent implements BaseAction.DoneEndListener {
		private final IMUserChatMsgHistory history;
		private final IMUserMsg userMsg;
		private final OnAudioSenderListener listener;

		UserAudioSent(IMUserChatMsgHistory history, IMUserMsg userMsg, OnAudioSenderListener listener) {
			this.history = history;
			this.userMsg = userMsg;
			this.listener = listener;
		}

		@Override
		public void onActionDoneEnd() {
			// Turns the pending history entry into a sent one, then records the peer as a recent
			// contact and notifies its observers, all before the listener and the final
			// notification.
			history.replaceUnsentUserMsgToSent(userMsg);
			history.saveFile();
			IMPrivateRecentContacts.getInstance().insert(userMsg.mToCustomUserID);
			IMPrivateRecentContacts.getInstance().saveFile();
			DTNotificationCenter.getInstance().postNotification(IMPrivateRecentContacts.getInstance().notificationKey());
			if (listener != null) {
				listener.onSendSuccess();
			}
			DTNotificationCenter.getInstance().postNotification("StopRecordingThenSendAudio", userMsg);
		}
	}

	private static final class UserAudioFailed implements BaseAction.FailedEndListener {
		private final IMUserMsg userMsg;
		private final OnAudioSenderListener listener;

		UserAudioFailed(IMUserMsg userMsg, OnAudioSenderListener listener) {
			this.userMsg = userMsg;
			this.listener = listener;
		}

		@Override
		public void onActionFailedEnd(String error) {
			if (listener != null) {
				listener.onSendFailure(error);
			}
			DTNotificationCenter.getInstance().postNotification("StopRecordingThenSendAudioFailed", userMsg);
		}
	}

	private static final class TeamAudioSent implements BaseAction.DoneEndListener {
		private final IMTeamChatMsgHistory history;
		private final IMTeamMsg teamMsg;
		private final OnAudioSenderListener listener;

		TeamAudioSent(IMTeamChatMsgHistory history, IMTeamMsg teamMsg, OnAudioSenderListener listener) {
			this.history = history;
			this.teamMsg = teamMsg;
			this.listener = listener;
		}

		@Override
		public void onActionDoneEnd() {
			// Team sends update only the team history; no recent-contact list or notification is
			// touched here.
			history.replaceUnsentTeamMsgToSent(teamMsg);
			history.saveFile();
			if (listener != null) {
				listener.onSendSuccess();
			}
		}
	}

	private static final class TeamAudioFailed implements BaseAction.FailedEndListener {
		private final OnAudioSenderListener listener;

		TeamAudioFailed(OnAudioSenderListener listener) {
			this.listener = listener;
		}

		@Override
		public void onActionFailedEnd(String error) {
			if (listener != null) {
				listener.onSendFailure(error);
			}
		}
	}
}
