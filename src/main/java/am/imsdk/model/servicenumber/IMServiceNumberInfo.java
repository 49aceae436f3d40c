/*
 * Holds one service account's description, file ID, account ID, name and uid. Its local files are
 * named after the uid, so each uid has its own saved file.
 */
package am.imsdk.model.servicenumber;

import am.imsdk.t.DTTool;
import am.persist.PersistentModel;

/**
 * 服务号信息Model文件类
 */
public class IMServiceNumberInfo extends PersistentModel {
	
	private String mServiceDesc; 	//服务说明
	private String mServiceFileID; 	//服务的文件ID
	private String mServiceId; 	//服务公共账号
	private String mServiceName;	//服务名称
	private long mUID;	//系统id

	public IMServiceNumberInfo() {
		addDecryptedDirectory("IMServiceNumberInfo");
		addDirectory("ISNI");
	}

	/**
	 * 生成本地路径
	 */
	@Override
	public boolean generateLocalFullPath() {
		// A uid of 0 produces no file name.
		if (mUID == 0) {
			return false;
		}
		// The readable name is the decimal uid, e.g. uid 42 gives "42".
		mDecryptedLocalFileName = mUID + "";
		mLocalFileName = DTTool.getEncodedString(mUID);

		return true;
	}

	public String getServiceDesc() {
		return mServiceDesc;
	}

	public String getServiceFileID() {
		return mServiceFileID;
	}

	public String getServiceId() {
		return mServiceId;
	}

	public String getServiceName() {
		return mServiceName;
	}

	public long getUID() {
		return mUID;
	}

	public void setServiceDesc(String serviceDesc) {
		mServiceDesc = serviceDesc;
	}

	public void setServiceFileID(String serviceFileID) {
		mServiceFileID = serviceFileID;
	}

	public void setServiceId(String serviceId) {
		mServiceId = serviceId;
	}

	public void setServiceName(String serviceName) {
		mServiceName = serviceName;
	}

	public void setUID(long mUID) {
		this.mUID = mUID;
	}

}
