/*
 * Two-step action. Step 1 sends one UidBatchRequest carrying every value in cids. Its callbacks
 * store the resulting uids and advance to step 2, or fail the task. Step 2 splits the uids with
 * partitionList at 100 and sends one BatchCustomIdRequest per batch. Replies decrement the shared
 * pendingCount, and the reply that brings it to zero completes the task.
 */
package am.imsdk.user.lookup;

import am.imsdk.action.BaseAction;
import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.command.user.UidBatchRequest;

import java.util.List;

public final class UserIdFetchTask extends BaseAction {

	public List<String>	cids;		// param cid List<String>
	List<Long>				uids;
	int						pendingCount	= 0;

	public UserIdFetchTask() {
		stepCount = 2;
	}

	@Override
	public final void checkParams() {
	}

	@Override
	public final void runStep(int step) {
		switch (step) {
			case 1:
				UidBatchRequest batchRequest = new UidBatchRequest();
				for (int i = 0; i < cids.size(); ++i) {
					batchRequest.addCustomUserID(cids.get(i));
				}
				batchRequest.requestCallback = new UidFetchFailCallback(this);
				batchRequest.responseListener = new UidFetchRecvCallback(this, batchRequest);
				batchRequest.send();

				break;
			case 2:
				// With no uids there is nothing to request, so the task fails instead of
				// completing with zero batches.
				if (uids == null || uids.size() == 0) {
					failServer();
					return;
				}

				List<List<Long>> lists = partitionList(uids, 100);
				// Counts all batches before the first send. For 3 batches it starts at 3, and the
				// third successful reply brings it to 0 and calls complete.
				pendingCount = lists.size();

				for (int i = 0; i < lists.size(); ++i) {
					List<Long> batch = lists.get(i);

					BatchCustomIdRequest info = new BatchCustomIdRequest();
					info.addProperty("cid");
					info.addProperty("baseinfo");
					info.addProperty("exinfo");
					info.requestCallback = new UserInfoFetchFailCallback(this);
					info.responseListener = new UserInfoFetchRecvCallback(this);
					for (int j = 0; j < batch.size(); ++j) {
						info.addUID(batch.get(j));
					}
					info.send();
				}
			default:
				break;
		}
	}
}
