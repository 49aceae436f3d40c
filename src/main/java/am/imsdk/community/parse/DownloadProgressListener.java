/*
 * Receives download progress values and discards them without storing or showing them.
 */
package am.imsdk.community.parse;

import am.imsdk.action.BaseAction;

final class DownloadProgressListener implements BaseAction.ProgressListener {
	
	@Override
	public final void onProgress(double progress) {
	}

}
