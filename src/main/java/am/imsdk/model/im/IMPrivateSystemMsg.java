/*
 * Represents one system message addressed to a user and persists it as its own file. The JSON
 * constructor fills in the recipient, the message ID, the send time and the content.
 * generateLocalFullPath derives a per-recipient folder and a per-message file name from those
 * values, so both IDs must be set before saving.
 */
package am.imsdk.model.im;

import am.persist.PersistentModel;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import imsdk.data.IMSystemMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 *
 */
public final class IMPrivateSystemMsg extends PersistentModel
{
	/** 用户id */
	public long mToUID;
	/** 系统消息id */
	public long mMsgID;
	/** 系统消息数据结构 */
	public IMSystemMessage mSystemMessage = new IMSystemMessage();

	
	public IMPrivateSystemMsg()
	{
		super();
		
		// Forces the nested mSystemMessage object to be persisted along with the plain fields.
		this.addForceField("mSystemMessage");
		
		this.addDirectory("ISMR");
		this.addDecryptedDirectory("IMSystemMsgRecord");
	}
	
	
	public IMPrivateSystemMsg(JSONObject jsonSystemMsg)
	{
		this();
		
		try
		{
			// A missing or wrongly typed key stops the reads here: earlier fields keep what was
			// read, later ones stay at their defaults, and the object is still returned.
			this.mToUID = jsonSystemMsg.getLong("touid");
			this.mSystemMessage.mServerSendTime = jsonSystemMsg.getLong("sendtime");
			this.mSystemMessage.mContent = jsonSystemMsg.getString("msgcontent");
			this.mMsgID = jsonSystemMsg.getLong("systemmsgid");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			DTLog.e("jsonObject.get error! jsonObject=" + jsonSystemMsg);
		}
	}
	
	
	@Override
	public final boolean generateLocalFullPath()
	{
		// Level 1 sits under the root added in the constructor, giving one folder per recipient
		// and one file per message ID.
		this.setDirectory(DTTool.getEncodedString(this.mToUID), 1);
		this.setDecryptedDirectory(this.mToUID + "", 1);
		
		this.mLocalFileName = DTTool.getEncodedString(this.mMsgID);
		this.mDecryptedLocalFileName = this.mMsgID + "";
		
		return true;
	}
}
