package imsdk.data.around;

import java.util.ArrayList;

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

	/**
	 * 搜索附近用户的回调: the custom user ids of the page found, or the reason of the failure
	 */
	public interface OnAroundActionListener {
		/**
		 * The raw list holds the custom user ID strings of one page of results.
		 */
		void onSuccess(ArrayList customUserIDsList);

		void onFailure(String error);
	}
}
