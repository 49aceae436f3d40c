/*
 * Adapter from BaseAction progress callbacks to an optional OnActionProgressListener.
 */
package am.imsdk.facade;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/** 
 * 把百分比进度换算成0到1之间再回调onProgress
 * 
 */
final class BitmapProgressListener implements BaseAction.ProgressListener
{
	private final IMMyself.OnActionProgressListener	listener;
	
	BitmapProgressListener(IMMyself.OnActionProgressListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void onProgress(double progress)
	{
		// Percent to fraction: a reported 45.0 becomes 0.45.
		if (this.listener != null)
			this.listener.onProgress(progress/100.0d);
	}
}
