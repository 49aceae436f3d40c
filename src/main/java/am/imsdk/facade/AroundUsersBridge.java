/*
 * Completion callback for an around-users page load that advances the shared page offset and
 * passes the last page to an optional listener.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;
import am.imsdk.model.IMPrivateAroundUsers;

import imsdk.data.around.IMMyselfAround;

import java.util.ArrayList;

final class AroundUsersBridge implements BaseAction.DoneEndListener {
	private final IMMyselfAround.OnAroundActionListener listener;
	
	AroundUsersBridge(IMMyselfAround.OnAroundActionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void onActionDoneEnd() {
		final ArrayList users = IMPrivateAroundUsers.getInstance().getUsersInLastPage();
		// mPage grows by the size of the last page, e.g. 20 users on an offset of 40 gives 60.
		IMPrivateAroundUsers.getInstance().mPage = users.size() + IMPrivateAroundUsers.getInstance().mPage;
		if (this.listener != null) {
			this.listener.onSuccess(IMPrivateAroundUsers.getInstance().getUsersInLastPage());
		}
	}
}
