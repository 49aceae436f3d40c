/*
 * Runs the SDK's basic flow once and prints each step rather than asserting. Bob registers; alice
 * registers and sends bob a text while he is logged out. Bob then logs in with a receive listener
 * set and prints what he got. Only one account is logged in at a time, and results pass through
 * the shared result and receivedText fields.
 */
package imsdk.data;

import static org.robolectric.Shadows.shadowOf;

import am.imsdk.facade.MyselfFacade;
import am.imsdk.model.IMParamJudge;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the SDK's one short example, against the running server stand-in. It registers two
 * accounts, one sends a text to the other, and the other receives it, printing each step. Run it
 * with: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	private String result;
	private String receivedText;

	@Test
	public void run() throws Exception {
		// A suffix from the clock, for example "alice123456", so repeated runs against a server
		// that still holds earlier accounts use new ids.
		String suffix = String.valueOf(System.currentTimeMillis() % 1000000);
		String alice = "alice" + suffix;
		String bob = "bob" + suffix;

		// Prints "ok" or the init error; the flow continues either way.
		step("init", MyselfFacade.initialize(RuntimeEnvironment.getApplication(), "exampleAppKey", null) ? "ok"
				: IMParamJudge.getLastError());

		// one SDK per process: each account logs in, does its part and logs out
		account(bob);
		step("register " + bob, await(() -> MyselfFacade.register(10, listener())));
		IMMyself.logout();

		account(alice);
		step("register " + alice, await(() -> MyselfFacade.register(10, listener())));
		// Bob is logged out at this point, so the text waits on the server until his next login.
		step(alice + " sends \"hello " + bob + "\"", await(() -> IMMyself.sendText("hello " + bob, bob, 10, listener())));
		IMMyself.logout();

		// The listener is set before bob logs in, so a message delivered during login is heard.
		MyselfFacade.setReceiveTextListener(new IMMyself.OnReceiveTextListener() {
			@Override
			public void onReceiveText(String text, String fromCustomUserID, long serverSendTime) {
				receivedText = "\"" + text + "\" from " + fromCustomUserID;
			}

			@Override
			public void onReceiveSystemText(String text, long serverSendTime) {
			}
		});
		account(bob);
		step("login " + bob, await(() -> MyselfFacade.loginPure(10, listener())));
		// Does not fail on timeout; the next step prints "nothing" instead.
		waitFor(() -> receivedText != null);
		step(bob + " receives", receivedText == null ? "nothing" : receivedText);
		IMMyself.logout();
	}

	private static void account(String customUserID) {
		IMMyself.setCustomUserID(customUserID);
		IMMyself.setPassword("secret1");
	}

	private static void step(String what, String outcome) {
		System.out.println("[example] " + what + ": " + outcome);
	}

	/**
	 * Clears result first so an earlier step's answer is not mistaken for this one's. Returns "no
	 * answer" after 10 s without a callback.
	 */
	private String await(Runnable action) throws InterruptedException {
		result = null;
		action.run();
		waitFor(() -> result != null);
		return result == null ? "no answer" : result;
	}

	/**
	 * Each listener writes the shared result field that await polls.
	 */
	private IMMyself.OnActionListener listener() {
		return new IMMyself.OnActionListener() {
			@Override
			public void onSuccess() {
				result = "ok";
			}

			@Override
			public void onFailure(String error) {
				result = "failed: " + error;
			}
		};
	}

	/**
	 * Polls every 10 ms for up to 10 s, idling the main looper so callbacks run. Unlike the test
	 * classes' versions, it returns without asserting.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
