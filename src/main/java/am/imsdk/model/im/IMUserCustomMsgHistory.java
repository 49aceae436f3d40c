/*
 * Holds the custom-message key list for one one-to-one conversation, reusing all list logic from
 * the base history.
 */
package am.imsdk.model.im;

import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

/**
 * 自定义消息记录，单聊
 * 
 */
public final class IMUserCustomMsgHistory extends IMUserMsgHistory
{
	@Override
	public final boolean generateLocalFullPath()
	{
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
		
		this.setDirectory(DTTool.getMD5String(this.mOppositeCustomUserID), 2);
		this.setDecryptedDirectory(this.mOppositeCustomUserID, 2);
		
		// The folders are the same as for the chat history, so only these file names keep the two
		// lists apart.
		this.mLocalFileName = "IUCUMH";
		this.mDecryptedLocalFileName = "IMUserCustomMsgHistory";
		
		return true;
	}
}
