/*
 * A progress listener that ignores every report, for tasks that need one.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

final class NoopProgressListener implements BaseAction.ProgressListener {
    @Override
    public final void onProgress(double progress) {
    }
}
