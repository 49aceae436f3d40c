/*
 * Plain holder for one service account's description, file ID, ID, name and UID. The strings start
 * empty and the UID at 0, and the setters store whatever they are given, null included.
 */
package imsdk.data.customerservice;

/**
 * 服务号信息
 */
public final class IMServiceNumberInfo {
	private String mServiceDesc = "";
	private String mServiceFileID = "";
	private String mServiceId = "";
	private String mServiceName = "";
	private long mUid;

	public String getServiceDesc() {
		return mServiceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		mServiceDesc = serviceDesc;
	}

	public String getServiceFileID() {
		return mServiceFileID;
	}

	public void setServiceFileID(String serviceFileID) {
		mServiceFileID = serviceFileID;
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		mServiceId = serviceId;
	}

	public String getServiceName() {
		return mServiceName;
	}

	public void setServiceName(String serviceName) {
		mServiceName = serviceName;
	}

	public long getUid() {
		return mUid;
	}

	public void setUid(long uid) {
		mUid = uid;
	}
}
