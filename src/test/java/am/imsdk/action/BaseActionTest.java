/*
 * Robolectric tests of BaseAction's life cycle, using a three-step subclass that writes every
 * step, progress report and listener call into one list. The tests compare that list's text. They
 * cover steps posted to the main looper, the timeout, a failing checkParams, error wording, logout
 * through ActionManager, and progress reported from another thread. boot() sets the application
 * context and runs Bootstrap.init before each test.
 */
package am.imsdk.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import am.base.lib.net.cmd.NetRequest;
import am.foundation.lib.boot.Bootstrap;
import am.foundation.lib.runtime.app.AppContext;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job: an action runs its steps on the main handler and reports done, failed, timeout and progress. */
@RunWith(RobolectricTestRunner.class)
public class BaseActionTest {

	/**
	 * The order of entries here is what each test asserts.
	 */
	private final List<String> log = new ArrayList<String>();

	/** Three steps; step 2 waits for finish() when hold is set; a blank name fails checkParams. */
	class StepsAction extends BaseAction {
		String name = "ok";
		boolean hold;

		StepsAction() {
			// With three steps, step 3's nextStep ends with progress 100, then done, then doneEnd.
			stepCount = 3;
			doneListener = new DoneListener() {
				public void onDone() {
					log.add("done");
				}
			};
			doneEndListener = new DoneEndListener() {
				public void onActionDoneEnd() {
					log.add("doneEnd");
				}
			};
			failedListener = new FailedListener() {
				public void onActionFailed(String strError) {
					log.add("failed " + strError);
				}
			};
			failedEndListener = new FailedEndListener() {
				public void onActionFailedEnd(String strError) {
					log.add("failedEnd");
				}
			};
			progressListener = new ProgressListener() {
				public void onProgress(double percentage) {
					log.add("progress " + (int) percentage);
				}
			};
		}

		@Override
		public void checkParams() {
			if (name.length() == 0) {
				failWith("IMSDK Error");
			}
		}

		@Override
		public void runStep(int step) {
			log.add("step " + step + (AppContext.isMainThread() ? " main" : " other"));
			// Step 2 reports 50%. When hold is set it returns without nextStep, leaving the action
			// waiting inside that step.
			if (step == 2) {
				reportProgress(50);
				if (hold) {
					return;
				}
			}
			nextStep();
		}
	}

	@Before
	public void boot() {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		Bootstrap.init();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stepsRunOnTheMainHandlerThenDone() {
		new StepsAction().start();
		// start() only posts work, so nothing is logged until the looper is idled.
		assertEquals("[]", log.toString());
		idle();
		assertEquals("[step 1 main, step 2 main, progress 50, step 3 main, progress 100, done, doneEnd]",
				log.toString());
	}

	@Test
	public void aStalledActionFailsOnItsTimeoutOnce() {
		StepsAction action = new StepsAction();
		action.hold = true;
		// With a 5 s timeout, 4 s pass without failure and the next 2 s bring it. The later
		// nextStep adds nothing, so the failure is reported once and step 3 never runs.
		action.timeoutSeconds = 5;
		action.start();
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("[step 1 main, step 2 main, progress 50]", log.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		action.nextStep();
		idle();
		assertEquals("[step 1 main, step 2 main, progress 50, failed Timeout, failedEnd]", log.toString());
	}

	@Test
	public void badParamsFailBeforeAnyStep() {
		StepsAction action = new StepsAction();
		action.name = "";
		action.start();
		idle();
		assertEquals("[failed IMSDK Error, failedEnd]", log.toString());
		// Another 20 s of virtual time leaves the log at two entries, so a failed check fires no
		// later timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(2, log.size());
	}

	@Test
	public void serverAndNetworkErrorsAreWorded() throws Exception {
		StepsAction a = new StepsAction();
		a.hold = true;
		a.start();
		idle();
		// A server code 5 with JSON is worded "errorCode:5;errorJsonObject:{...}". Code 0 without
		// JSON becomes "IMSDK Error" and a Timeout becomes "Network Error". The log shows b and c
		// fail without being started and without idling.
		a.failWithErrorCode(NetRequest.RequestError.RecvError, 5, new JSONObject("{\"k\":1}"));
		StepsAction b = new StepsAction();
		b.failWithErrorCode(NetRequest.RequestError.RecvError, 0, null);
		StepsAction c = new StepsAction();
		c.failWithError(NetRequest.RequestError.Timeout);
		assertEquals("[step 1 main, step 2 main, progress 50, failed errorCode:5;errorJsonObject:{\"k\":1}, failedEnd,"
				+ " failed IMSDK Error, failedEnd, failed Network Error, failedEnd]", log.toString());
	}

	@Test
	public void logoutFailsTheRunningActions() {
		StepsAction a = new StepsAction();
		a.hold = true;
		a.start();
		idle();
		// Setting a uid and then 0 fails the held action with "User Logout" before any idling.
		ActionManager.getInstance().setUid(17);
		ActionManager.getInstance().setUid(0);
		assertEquals("[step 1 main, step 2 main, progress 50, failed User Logout, failedEnd]", log.toString());
	}

	@Test
	public void progressFromAnotherThreadIsPostedAndOver100Dropped() throws Exception {
		final StepsAction a = new StepsAction();
		a.hold = true;
		a.start();
		idle();
		Thread t = new Thread(new Runnable() {
			public void run() {
				// 70 from the worker thread is posted and logged only after idle. 170 is above 100
				// and never logged.
				a.reportProgress(70);
				a.reportProgress(170);
			}
		});
		t.start();
		t.join();
		assertEquals("[step 1 main, step 2 main, progress 50]", log.toString());
		idle();
		assertEquals("[step 1 main, step 2 main, progress 50, progress 70]", log.toString());
	}
}
