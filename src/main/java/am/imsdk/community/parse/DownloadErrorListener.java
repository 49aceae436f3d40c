/*
 * Receives a failed download's error code and does nothing with it.
 */
package am.imsdk.community.parse;

import am.imsdk.action.BaseAction;

final class DownloadErrorListener implements BaseAction.FailedListener {

	@Override
	public final void onActionFailed(String errorCode) {
	}

}
