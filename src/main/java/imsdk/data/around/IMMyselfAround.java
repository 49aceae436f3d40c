package imsdk.data.around;

/**
 * 附近的用户
 */
public final class IMMyselfAround {
	/**
	 * 附近用户列表的状态
	 */
	public static enum State {
		Normal, Updating, Paging, ReachEnd
	}
}
