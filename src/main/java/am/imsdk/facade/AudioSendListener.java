/*
 * Relays the recorder and sender outcomes of one SendAudio call to MyselfFacade, tagging each with
 * the time sending started. Recording success is ignored. Recording and send failures both go
 * through notifyLastError, which is not handed the given reason, and send success goes through
 * notifySuccess.
 */
package am.imsdk.facade;

import am.imsdk.model.IMAudioSender;

import imsdk.data.IMMyself;

final class AudioSendListener implements IMAudioSender.OnAudioSenderListener
{
	private final IMMyself.OnActionListener	listener;
	private final long				startSendingTime;

	AudioSendListener(IMMyself.OnActionListener listener, long startSendingTime)
	{
		this.listener = listener;
		this.startSendingTime = startSendingTime;
	}
	
	@Override
	public final void onRecordSuccess()
	{
	}
	
	@Override
	public final void onRecordFailure(String reason)
	{
		MyselfFacade.notifyLastError(this.listener, "SendAudio", this.startSendingTime);
	}
	
	@Override
	public final void onSendSuccess()
	{
		MyselfFacade.notifySuccess(this.listener, "SendAudio", this.startSendingTime);
	}
	
	@Override
	public final void onSendFailure(String reason)
	{
		MyselfFacade.notifyLastError(this.listener, "SendAudio", this.startSendingTime);
	}
}
