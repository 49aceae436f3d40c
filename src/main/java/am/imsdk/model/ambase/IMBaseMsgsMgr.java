package am.imsdk.model.ambase;

import am.imsdk.model.IMPrivateMyself;

import java.util.HashMap;

/**
 * In-memory caches of one account's messages: received, sent and unsent, each keyed by its
 * manager. Managers are recreated for each login, so mUID is the account they belong to.
 */
public abstract class IMBaseMsgsMgr
{
	protected long mUID;

	@SuppressWarnings("rawtypes")
	protected HashMap mMapBaseMsgsRecv = new HashMap();
	@SuppressWarnings("rawtypes")
	protected HashMap mMapBaseMsgsSent = new HashMap();
	@SuppressWarnings("rawtypes")
	protected HashMap mMapBaseMsgsUnsent = new HashMap();

	protected IMBaseMsgsMgr()
	{
		// Read once here. A manager made before sign-in keeps mUID 0, and subclass lookups then
		// log and return null.
		mUID = IMPrivateMyself.getInstance().getUID();
	}
}
