/*
 * Stores the chat message key list for one one-to-one conversation, under the user's folder and
 * then one folder per opposite user. It also adds a way to drop an unsent message by its client
 * send time.
 */
package am.imsdk.model.im;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

/**
 * IMUserChatMsgHistory.java
 * 聊天消息记录
 *
 */
public final class IMUserChatMsgHistory extends IMUserMsgHistory
{
	@Override
	public final boolean generateLocalFullPath()
	{
		// A zero own UID or an empty opposite ID returns false, so no path is built.
		if (this.mUID == 0)
		{
			return false;
		}
		
		if (this.mOppositeCustomUserID.length() == 0)
		{
			DTLog.e("mOppositeCustomUserID.length() == 0");
			return false;
		}
		
		this.setDirectory(DTTool.getEncodedString(this.mUID), 1);
		this.setDecryptedDirectory(this.mUID + "", 1);
		
		// The opposite ID is MD5-hashed for the stored path but used verbatim in the decrypted
		// path.
		this.setDirectory(DTTool.getMD5String(this.mOppositeCustomUserID), 2);
		this.setDecryptedDirectory(this.mOppositeCustomUserID, 2);
		
		this.mLocalFileName = "IUCMH";
		this.mDecryptedLocalFileName = "IMUserChatMsgHistory";
		
		return true;
	}
	
	
	/**
	 * 删除给定客户端时间的未发出消息
	 * @param lClientSendTime　客户端时间
	 */
	public final void removeUnsentUserMsgWithClientSendTime(long lClientSendTime)
	{
		if (lClientSendTime == 0)
		{
			DTLog.e("clientSendTime == 0");
			return;
		}
		
		String strKey = "";
		// Scans from the oldest end, since keys are inserted at index 0, and skips R_ and S_ keys,
		// so only bare client-send-time keys can match and only the first match is removed; e.g.
		// ["S_9","1700","R_3"] with 1700 removes index 1.
		for (int i = this.mAryUserMsgKeys.size() - 1; i >= 0; i--)
		{
			strKey = String.valueOf(this.mAryUserMsgKeys.get(i));
			if (!(strKey instanceof String))
			{
				DTLog.e("!(string instanceof String)");
				return;	
			}
			
			if (strKey.startsWith("R_"))
			{
				continue;
			}

			if (strKey.startsWith("S_"))
			{
				continue;
			}

			if (strKey.equals(String.valueOf(lClientSendTime)))
			{
				this.mAryUserMsgKeys.remove(i);
				return;
			}
		}
	}
}
