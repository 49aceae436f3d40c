package imsdk.data.recentgroups;

import am.imsdk.model.amimteam.IMTeamMsg;
import am.imsdk.t.DTLog;

/**
 * A read-only view over one IMTeamMsg, taken from IMTeamMsg's static "creating" slot.
 */
public final class IMGroupChatMessage
{
	private IMTeamMsg mTeamMsg;

	public IMGroupChatMessage()
	{
		// If the slot is empty, mTeamMsg stays null and both getters return 0.
		if (IMTeamMsg.sCreatingTeamMsg == null)
		{
			DTLog.e("IMTeamMsg.sCreatingTeamMsg == null");
			return;
		}

		// Must be constructed while IMTeamMsg has put the message in sCreatingTeamMsg; the message
		// is shared, not copied.
		mTeamMsg = IMTeamMsg.sCreatingTeamMsg;
	}

	/**
	 * 获取客户端发送消息的本地时间
	 */
	public final long getClientSendTime()
	{
		return mTeamMsg == null ? 0 : mTeamMsg.mClientSendTime;
	}

	/**
	 * 获取服务器接收到该消息的时间戳
	 */
	public final long getServerSendTime()
	{
		return mTeamMsg == null ? 0 : mTeamMsg.mServerSendTime;
	}
}
