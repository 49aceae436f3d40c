/*
 * Handles the response to one pending CustomerServiceInfoRequest of a CustomerServiceSyncAction.
 * It removes that request from the owner's shared request list, and it completes the owner once
 * the list is empty, so the last response to arrive finishes the sync.
 */
package am.imsdk.action;

import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.user.CustomerServiceInfoRequest;

import org.json.JSONObject;

final class RemovePendingListener implements NetRequest.ResponseListener {
	private final CustomerServiceInfoRequest pendingTask;
	private CustomerServiceSyncAction owner;

	RemovePendingListener(CustomerServiceSyncAction owner, CustomerServiceInfoRequest pendingTask) {
		this.owner = owner;
		this.pendingTask = pendingTask;
	}

	@Override
	public final void onRecvEnd(JSONObject jSONObject) {
		if (this.owner.requests.contains(this.pendingTask)) {
			this.owner.requests.remove(this.pendingTask);
		}
		if (this.owner.requests.size() == 0) {
			this.owner.complete();
		}
	}
}
