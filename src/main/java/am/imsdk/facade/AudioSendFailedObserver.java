/*
 * Reports a failed audio send to the global MyselfFacade listener as a StopRecordingThenSendAudio
 * failure with an empty reason, keyed by the message's client send time. Notifications that carry
 * no IMUserMsg, carry a non-audio message, or arrive off the main thread are only logged.
 */
package am.imsdk.facade;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.model.amim.IMUserMsg;
import am.imsdk.t.DTLog;

import java.util.Observable;
import java.util.Observer;

final class AudioSendFailedObserver implements Observer
{
	@Override
	public final void update(Observable o, Object data)
	{
		if (!(data instanceof IMUserMsg))
		{
			DTLog.e("!(data instanceof IMUserMsg)");
		}
		else
		{
			IMUserMsg userMsg = (IMUserMsg) data;
			if (userMsg.mUserMsgType != IMUserMsg.UserMsgType.Audio)
			{
				DTLog.e("userMsg.mUserMsgType != UserMsgType.Audio");
			}
			else if (!AppContext.isMainThread())
			{
				DTLog.e("!AppContext.isMainThread()");
			}
			else
			{
				if (MyselfFacade.imMyselfListener != null)
				{
					MyselfFacade.imMyselfListener.onActionFailure("StopRecordingThenSendAudio", "", userMsg.mClientSendTime);
				}
			}
		}
	}
}
