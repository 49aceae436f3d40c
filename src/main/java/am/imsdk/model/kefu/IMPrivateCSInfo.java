/*
 * An immutable pair of a customer-service account's uid and its info version, built by
 * IMCustomerServiceMgr.getCSInfo.
 */
package am.imsdk.model.kefu;

/**
 * 一个客服帐号的信息版本
 */
public final class IMPrivateCSInfo
{
	private final long mUID;
	private final long mVersion;

	public IMPrivateCSInfo(long uid, long version)
	{
		mUID = uid;
		mVersion = version;
	}

	public long getUID()
	{
		return mUID;
	}

	public long getVersion()
	{
		return mVersion;
	}
}
