/*
 * Hands a finished download to EmoticonGifLoader.unpackGifs, passing the task and context given to
 * the package-private constructor; the public no-argument constructor leaves both null. Also holds
 * static helpers for dp-to-pixel conversion and this app's memory use.
 */
package am.imsdk.community.parse;

import am.imsdk.action.BaseAction;
import am.imsdk.action.download.DownloadTask;
import am.imsdk.t.DTLog;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class GifLoadCallback implements BaseAction.DoneEndListener {
	
	DownloadTask request = null;
	Context context = null;
	
	public GifLoadCallback(){}
	
	GifLoadCallback(DownloadTask request,Context context){
		this.request = request;
		this.context = context;
	}
	
	/**
	 * Returns dalvikPrivateDirty in kB for the running process named after the package, or 0 if
	 * none matches; memory is queried for each process before its name is checked.
	 */
	private static int getAppMemoryKb(Context context){
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appList = am.getRunningAppProcesses();
		int memorySize = 0;
		for(RunningAppProcessInfo appInfo : appList){
			int pid = appInfo.pid;
			int uid = appInfo.uid;
			String processName = appInfo.processName;
			android.os.Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(new int[]{pid});
			memorySize = memInfo[0].dalvikPrivateDirty;
			if(processName.equals(context.getPackageName())){
				DTLog.d("processName=" + processName + ",pid=" + pid + ",uid="+ uid + ",memorySize=" + memorySize + "kb");
				return memorySize;
			}
		}
		return 0;
	}
	
	public static int dpToPx(Context context, float dp){
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5
		// rather than 4.
		return (int) (dp * getDensity(context) + 0.5);
	}
	
	private static float getDensity(Context context){
		return context.getResources().getDisplayMetrics().density;
	}
	
	@Override
	public void onActionDoneEnd() {
		EmoticonGifLoader.unpackGifs(this.request, this.context);
	}
	
}
