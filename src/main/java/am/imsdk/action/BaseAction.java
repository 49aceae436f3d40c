/*
 * Drives a multi-step asynchronous operation. start registers the action, schedules step 1 on the
 * main handler and arms a timeout. Each step then ends by calling nextStep, complete or one of the
 * fail methods, usually from a network listener, and steps past stepCount complete the action. The
 * over flag is set once, by complete or failWith, and makes later steps, progress reports and end
 * calls no-ops; both end paths cancel the timeout and unregister from ActionManager. Helpers
 * resolve uids and custom user ids through the local managers, or by network requests whose
 * replies advance the step.
 */
package am.imsdk.action;

import am.foundation.lib.runtime.app.AppContext;
import am.base.lib.net.cmd.NetRequest;
import am.imsdk.command.servicenumber.ServiceNumberInfoRequest;
import am.imsdk.command.user.BatchCustomIdRequest;
import am.imsdk.command.user.CustomerServiceInfoRequest;
import am.imsdk.command.user.UidBatchRequest;
import am.imsdk.model.IMParamJudge;
import am.imsdk.model.IMPrivateMyself;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;
import am.imsdk.model.userinfo.IMUsersMgr;
import am.imsdk.t.DTLog;

import imsdk.data.IMMyself;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseAction
{
	/**
	 * When set, it replaces onDone, and complete calls one or the other, never both.
	 */
	public interface DoneListener
	{
		public void onDone();
	}

	public interface DoneEndListener
	{
		public void onActionDoneEnd();
	}

	/**
	 * When set, it replaces onFailed in failWith.
	 */
	public interface FailedListener
	{
		public void onActionFailed(String strError);
	}

	public interface FailedEndListener
	{
		public void onActionFailedEnd(String strError);
	}

	/**
	 * Receives percentages up to 100; complete reports 100 itself.
	 */
	public interface ProgressListener
	{
		public void onProgress(double percentage);
	}

	/**
	 * Seconds since the epoch; start fills it only while it is still 0, so a preset value is kept.
	 */
	public long startTime;
	/**
	 * A value of 0 or less is replaced by 60 when start runs.
	 */
	public long timeoutSeconds = 10;

	public DoneListener doneListener;
	public DoneEndListener doneEndListener;
	public FailedListener failedListener;
	public FailedEndListener failedEndListener;
	public ProgressListener progressListener;

	/**
	 * Package-private so ProgressRunnable can read it directly; once true, no step, progress or
	 * end callback runs again.
	 */
	boolean over;

	/**
	 * Subclasses set this in their constructors; reaching stepCount + 1 completes the action.
	 */
	protected int stepCount = 2;

	private int step = 1;
	private long uid; // 该Action启动时的logined uid
	/**
	 * Created once and reused, so each start can cancel the pending timeout before posting a new
	 * one.
	 */
	private Runnable timeoutTask;

	// segments are always 100 elements long; the length argument is not used
	protected static List partitionList(List superSet, int length)
	{
		List result = new ArrayList();
		List resultSegment = new ArrayList();
		for (int i = 0; i < superSet.size(); ++i)
		{
			if (i % 100 == 0)
			{
				resultSegment = new ArrayList();
				resultSegment.add((Long) superSet.get(i));
			}
			else
			{
				resultSegment.add((Long) superSet.get(i));
			}

			if (i % 100 == 99)
			{
				result.add(resultSegment);
			}
			else if (i == superSet.size() - 1)
			{
				result.add(resultSegment); // 剩下的余数全部加在最后一段
			}
		}
		return result;
	}

	private void executeStep(int step)
	{
		if ((this.over))
		{
			DTLog.e("mIsOver is true");
			return;
		}
		if (step > this.stepCount)
		{
			DTLog.e("step > mStepCount");
			return;
		}

		// A step whose action was started under another logged-in uid is dropped: the action
		// leaves ActionManager without failWith, so no failure listener fires and over stays
		// false.
		if (this.uid != IMPrivateMyself.getInstance().getUID())
		{
			// logined uid已切换,则该action结束
			ActionManager.getInstance().removeAction(this);
			return;
		}

		this.step = step;

		this.runStep(step);
	}

	/**
	 * Advances one step at once if the custom user id for uid is cached; otherwise it sends a
	 * request and leaves the advance to that request's listener.
	 */
	protected final void ensureCustomUserID(long uid)
	{
		if (uid == 0)
		{
			DTLog.w("doneWithIMSDKError!");
			this.failWith("IMSDK Error");
			return;
		}

		// the low four bits of a uid tell its kind: 6 customer service, 8 service number
		String strCustomUserID = "";
		// For example, uid 22 (22 & 15 = 6) is read from the customer service manager, 24 from the
		// service number manager and 17 from the user manager.
		if ((uid & 15) == 6)
		{
			strCustomUserID = IMCustomerServiceMgr.getInstance()
					.getCustomUserID(uid);
		}
		else if ((uid & 15) == 8)
		{
			strCustomUserID = IMServiceNumberMgr.getInstance().getCustomUserID(
					uid);
		}
		else
		{
			strCustomUserID = IMUsersMgr.getInstance()
					.getCustomUserID(uid);
		}

		// Nothing is cached, so the request for this kind of uid is sent; its done listener calls
		// nextStep and its fail listener fails the action.
		if (strCustomUserID == null || strCustomUserID.length() == 0)
		{
			DTLog.i("==beginGetCustomUserID begin uid=" + uid);

			if (uid == 0)
			{
				DTLog.w("doneWithIMSDKError!");
				this.failWith("IMSDK Error");
				return;
			}

			if ((uid & 15) == 6)
			{
				CustomerServiceInfoRequest request;
				request = new CustomerServiceInfoRequest();
				request.appKey = IMMyself.getAppKey();
				request.addUID(uid);
				request.requestCallback = new CustomerServiceInfoFailListener(this);
				request.responseListener = new CustomerServiceInfoDoneListener(this);
				request.send();
			}
			else if ((uid & 15) == 8)
			{
				ServiceNumberInfoRequest request;
				request = new ServiceNumberInfoRequest();
				request.addUID(uid);
				request.appKey = IMMyself.getAppKey();
				request.requestCallback = new ServiceInfoFailListener(this);
				request.responseListener = new ServiceInfoDoneListener(this);
				request.send();
			}
			else
			{
				BatchCustomIdRequest request;
				request = new BatchCustomIdRequest();
				request.addUID(uid);
				request.addProperty("cid");
				request.requestCallback = new UserInfoFailListener(this);
				request.responseListener = new NextStepListener(this);
				request.send();
			}
		}
		else
		{
			DTLog.i("==checkBeginGetCustomUserID customUserID="
					+ strCustomUserID + " uid=" + uid);

			this.nextStep();
		}
	}

	/**
	 * Checks the customer service, service number and user managers in that order and advances on
	 * the first nonzero uid. If none of them knows the id, a UidBatchRequest is sent and its reply
	 * advances the step.
	 */
	protected final void lookupUid(String customUserID)
	{
		if (!IMParamJudge.isCustomUserIDLegal(customUserID))
		{
			DTLog.w("doneWithIMSDKError!");
			this.failWith("IMSDK Error");
			return;
		}
		long uid = 0;
		uid = IMCustomerServiceMgr.getInstance().getUID(customUserID);
		if (uid == 0)
		{
			uid = IMServiceNumberMgr.getInstance().getUID(customUserID);
		}
		if (uid == 0)
		{
			uid = IMUsersMgr.getInstance().getUID(customUserID);
		}
		if (uid != 0)
		{
			this.nextStep();
		}
		else
		{
			if (!IMParamJudge.isCustomUserIDLegal(customUserID))
			{
				DTLog.w("doneWithIMSDKError!");
				this.failWith("IMSDK Error");
				return;
			}
			UidBatchRequest cmd;
			cmd = new UidBatchRequest();
			cmd.addCustomUserID(customUserID);
			cmd.requestCallback = new UserIdFailListener(this);
			cmd.responseListener = new NextStepDoneListener(this);
			cmd.send();
		}
	}

	/**
	 * Sends the same requests as the uncached branch of ensureCustomUserID, without checking any
	 * cache first.
	 */
	private void fetchUserInfo(long uid)
	{
		if (uid == 0)
		{
			DTLog.w("doneWithIMSDKError!");
			this.failWith("IMSDK Error");
			return;
		}
		if ((uid & 15) == 6)
		{
			CustomerServiceInfoRequest request;
			request = new CustomerServiceInfoRequest();
			request.appKey = IMMyself.getAppKey();
			request.addUID(uid);
			request.requestCallback = new CustomerServiceInfoFailListener(this);
			request.responseListener = new CustomerServiceInfoDoneListener(this);
			request.send();
		}
		else if ((uid & 15) == 8)
		{
			ServiceNumberInfoRequest request;
			request = new ServiceNumberInfoRequest();
			request.addUID(uid);
			request.appKey = IMMyself.getAppKey();
			request.requestCallback = new ServiceInfoFailListener(this);
			request.responseListener = new ServiceInfoDoneListener(this);
			request.send();
		}
		else
		{
			BatchCustomIdRequest request;
			request = new BatchCustomIdRequest();
			request.addUID(uid);
			request.addProperty("cid");
			request.requestCallback = new UserInfoFailListener(this);
			request.responseListener = new NextStepListener(this);
			request.send();
		}
	}

	private void fetchByCustomUserID(String customUserID)
	{
		if (!IMParamJudge.isCustomUserIDLegal(customUserID))
		{
			DTLog.w("doneWithIMSDKError!");
			this.failWith("IMSDK Error");
			return;
		}
		UidBatchRequest cmd;

		cmd = new UidBatchRequest();
		cmd.addCustomUserID(customUserID);
		cmd.requestCallback = new UserIdFailListener(this);
		cmd.responseListener = new NextStepDoneListener(this);
		cmd.send();
	}

	/**
	 * Requests the baseinfo property for uid; success advances a step if the action is still
	 * running, and failure goes through failWithError.
	 */
	protected final void fetchBaseInfo(long uid)
	{
		BatchCustomIdRequest cmd;

		cmd = new BatchCustomIdRequest();
		cmd.addUID(uid);
		cmd.addProperty("baseinfo");
		cmd.requestCallback = new BaseInfoFailListener(this);
		cmd.responseListener = new BaseInfoDoneListener(this);
		cmd.send();
	}

	public void onPrepare(){}

	public abstract void runStep(int step);

	public void onDone(){}

	public void onFailed(String strError) {}

	public abstract void checkParams();

	public void start()
	{
		DTLog.d("begin " + this.getClass().getSimpleName());

		this.over = false;

		this.uid = IMPrivateMyself.getInstance().getUID();

		ActionManager.getInstance().addAction(this);

		if (this.startTime == 0)
		{
			this.startTime = System.currentTimeMillis() / 1000;
		}

		// StartRunnable is posted before setStep(1) posts step 1 to the same handler, so it is
		// queued ahead of the first step.
		AppContext.getMainHandler().post(new StartRunnable(this));

		this.setStep(1);

		if (timeoutSeconds <= 0)
		{
			timeoutSeconds = 60;
		}

		if (this.timeoutTask == null)
		{
			this.timeoutTask = new TimeoutTask(this);
		}
		// Cancels a timeout left from an earlier start, so only one is pending.
		AppContext.removeCallbacks(this.timeoutTask);
		AppContext.postDelayed(timeoutSeconds, this.timeoutTask);
	}

	/**
	 * With stepCount 2, nextStep from step 2 calls setStep(3), which completes instead of posting
	 * a step. Steps run later on the main handler, never inside this call.
	 */
	public final void setStep(int step)
	{
		if (this.over)
		{
			return;
		}

		if (this.step != step)
		{
			this.step = step;
		}

		if (step > this.stepCount)
		{
			this.complete();
		}
		else
		{
			AppContext.getMainHandler().post(new StepRunnable(this, step));
		}
	}

	/**
	 * Delivers at once on the main thread; from other threads it posts, and the over check is
	 * repeated when the post runs.
	 */
	public final void reportProgress(double percentage)
	{
		if (percentage > 100)
		{
			DTLog.e("percentage > 100");
			return;
		}

		if (AppContext.isMainThread())
		{
			if ((!this.over))
			{
				if (this.progressListener != null)
				{
					this.progressListener.onProgress(percentage);
				}
			}
		}
		else
		{
			AppContext.getMainHandler().post(new ProgressRunnable(this, percentage));
		}
	}

	public final void nextStep()
	{
		this.setStep(step + 1);
	}

	public final void complete()
	{
		DTLog.d("done " + this.getClass().getSimpleName());

		// The timeout is removed before the over check, so a late complete still cancels it.
		AppContext.removeCallbacks(this.timeoutTask);

		if (this.over)
		{
			DTLog.d("already isOver " + this.getClass().getSimpleName());
			return;
		}

		if (this.progressListener != null)
		{
			this.progressListener.onProgress(100);
		}

		// Set before the listeners run, so a complete or fail triggered from a listener returns at
		// once.
		this.over = true;

		// onDone runs only when no doneListener is set, so subclass work in onDone is skipped if a
		// caller supplies one.
		if (this.doneListener != null)
		{
			DTLog.d("mOnActionDoneListener onActionDone "
					+ this.getClass().getSimpleName());
			this.doneListener.onDone();
		}
		else
		{
			DTLog.d("onActionDone " + this.getClass().getSimpleName());
			this.onDone();
		}

		if (this.doneEndListener != null)
		{
			this.doneEndListener.onActionDoneEnd();
		}

		ActionManager.getInstance().removeAction(this);
	}

	public final void failInternal()
	{
		this.failWith("IMSDK Error");
	}

	public final void failServer()
	{
		DTLog.w("doneWithServerError!");
		this.failWith("IMSDK Server Error");
	}

	public final void failNetwork()
	{
		this.failWith("Network Error");
	}

	public final void failWithError(NetRequest.RequestError errorCode)
	{
		if (this.over)
		{
			return;
		}

		// RecvError maps to an SDK error; every other error type is reported as a network error.
		if (errorCode == NetRequest.RequestError.RecvError)
		{
			DTLog.w("doneWithIMSDKError!");
			this.failWith("IMSDK Error");
		} 
		else
		{
			DTLog.w("doneWithNetworkError");
			this.failWith("Network Error");
		}
	}

	public final void failWithErrorCode(NetRequest.RequestError errorType,
			long errorCode, JSONObject errorJsonObject)
	{
		if (this.over)
		{
			return;
		}

		String strErrorKey = "";
		// For example, RecvError with code 102 and no JSON body fails with
		// errorCode:102;errorJsonObject:null, while code 0 gives the plain SDK error.
		if (errorType == NetRequest.RequestError.RecvError)
		{
			if (errorCode == 0)
			{
				DTLog.w("doneWithIMSDKError!");
				this.failWith("IMSDK Error");
				return;
			}

			String strErrorCode = "";
			if (errorJsonObject == null)
			{
				strErrorCode = "null";
			}
			else
			{
				strErrorCode = errorJsonObject.toString();
			}

			strErrorKey = "errorCode:" + errorCode + ";"
					+ "errorJsonObject:" + strErrorCode;
			
			this.failWith(strErrorKey);
		} 
		else
		{
			DTLog.w("doneWithNetworkError");
			this.failWith("Network Error");
		}
	}

	/**
	 * Mirrors complete: it cancels the timeout, sets over once, calls failedListener or else
	 * onFailed, then the end listener, and then unregisters.
	 */
	public final void failWith(String strError)
	{
		AppContext.removeCallbacks(this.timeoutTask);

		if (this.over)
		{
			return;
		}
		this.over = true;

		DTLog.d("done " + strError);

		DTLog.d("done " + this.getClass().getSimpleName());

		if (this.failedListener != null)
		{
			this.failedListener.onActionFailed(strError);
		}
		else
		{
			this.onFailed(strError);
		}

		if (this.failedEndListener != null)
		{
			this.failedEndListener.onActionFailedEnd(strError);
		}

		ActionManager.getInstance().removeAction(this);
	}

	public final boolean isOver()
	{
		return this.over;
	}

	public final int getStep()
	{
		return this.step;
	}

	public final long getUid()
	{
		return this.uid;
	}
}
