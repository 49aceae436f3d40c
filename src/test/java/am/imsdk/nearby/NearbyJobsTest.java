/*
 * Runs the SDK's nearby search, customer-service and service-number jobs against a local ImServer,
 * which each test starts on ports read from AppContext properties after initializing the SDK with
 * its own app key. The jobs finish asynchronously: their listeners write into an Outcome, and
 * waitFor keeps draining the Robolectric main looper until the outcome is set or 15 seconds pass.
 * A typical test signs up an account, may register peer accounts over a raw socket, runs a job,
 * and then checks results cached in AroundUsersApi or the managers. tearDown logs out and then
 * stops the server.
 */
package am.imsdk.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.foundation.lib.runtime.app.AppContext;
import am.imsdk.action.BaseAction;
import am.imsdk.action.CustomerServiceAction;
import am.imsdk.customerservice.ServiceInfoTask;
import am.imsdk.facade.AroundUsersApi;
import am.imsdk.facade.MyselfFacade;
import am.imsdk.model.IMAppSettings;
import am.imsdk.model.kefu.IMCustomerServiceMgr;
import am.imsdk.model.servicenumber.IMServiceNumberMgr;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import imsdk.data.IMMyself;
import imsdk.data.around.IMMyselfAround;
import imsdk.data.customerservice.IMServiceNumberInfo;

import imserver.ImServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The jobs of the nearby area against the stand-in: nearby search (at a point and at the device's
 * position), the customer-service sync and lookup, and service numbers. Each test has its own app
 * key (the customer-service and service-number accounts of stubs/data/nearby.json belong to one).
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {

	private ImServer server;

	/** The SDK with this app key (its first initialize with this test's context sets the socket's key) and the stand-in. */
	private void init(String appKey) throws Exception {
		assertTrue(MyselfFacade.initialize(RuntimeEnvironment.getApplication(), appKey, null));
		Properties prop = AppContext.getProperties();
		String httpBase = prop.getProperty("http_base");
		server = new ImServer(Integer.parseInt(prop.getProperty("im_port")),
				Integer.parseInt(httpBase.substring(httpBase.lastIndexOf(':') + 1)));
		server.start();
	}

	@After
	public void tearDown() {
		try {
			// The finally block stops the server even when logout throws, so the next test can
			// bind the same ports.
			MyselfFacade.logout();
		} finally {
			if (server != null) {
				server.stop();
			}
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 15000;
		// Robolectric holds callbacks posted to the main looper until it is idled, so each pass
		// runs them; the sleep gives network threads time to progress. The assertion after the
		// loop fails the test if the deadline passed first.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Collects the outcome of an action, a search or a request. */
	private static final class Outcome implements IMMyself.OnActionListener, IMMyselfAround.OnAroundActionListener,
			BaseAction.DoneEndListener, BaseAction.FailedEndListener {
		/**
		 * The fields are volatile because listener callbacks may set them on a thread other than
		 * the test thread that polls them.
		 */
		volatile boolean ok;
		volatile String failure;
		volatile ArrayList page;

		public void onSuccess() {
			ok = true;
		}

		/**
		 * The around-search success callback keeps the page it was given so tests can check its
		 * size.
		 */
		public void onSuccess(ArrayList customUserIDsList) {
			page = customUserIDsList;
			ok = true;
		}

		public void onFailure(String error) {
			failure = error;
		}

		public void onActionDoneEnd() {
			ok = true;
		}

		public void onActionFailedEnd(String error) {
			failure = error;
		}

		void await() throws InterruptedException {
			// Waiting ends on either result; await then requires no failure, while awaitFailure
			// requires that success was never reported and returns the message.
			waitFor(() -> ok || failure != null);
			assertNull(failure);
		}

		String awaitFailure() throws InterruptedException {
			waitFor(() -> ok || failure != null);
			assertFalse(ok);
			return failure;
		}
	}

	private static void signUp(String customUserID) throws InterruptedException {
		MyselfFacade.setCustomUserID(customUserID);
		MyselfFacade.setPassword("secret");
		Outcome outcome = new Outcome();
		MyselfFacade.register(20, outcome);
		outcome.await();
		// Waiting for isLogined as well as the register callback means later steps always run with
		// a logged-in session.
		waitFor(MyselfFacade::isLogined);
	}

	private static void start(BaseAction action) throws InterruptedException {
		Outcome outcome = new Outcome();
		// Both listeners are attached before start so that a job which finishes quickly still
		// reaches the Outcome.
		action.doneEndListener = outcome;
		action.failedEndListener = outcome;
		action.start();
		outcome.await();
	}

	/** Other accounts, each registered over the wire and searching from its own position. */
	private static void peersSearchFrom(String appKey, double latitude, double step, int count) throws Exception {
		// For each peer, two newline-terminated JSON requests are sent, cmd 10111 and then cmd
		// 40001, each with a rising seq and the app key; one reply line is read per request and
		// must carry code 0. Peer i sits at longitude 120.0 and latitude latitude + i * step, so
		// with 30.0 and 0.001, peer03 is at 30.003.
		try (Socket socket = new Socket("127.0.0.1",
				Integer.parseInt(AppContext.getProperties().getProperty("im_port")))) {
			// The read timeout makes a missing reply fail the test with an exception instead of
			// hanging it.
			socket.setSoTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			long seq = 0;
			for (int i = 1; i <= count; i++) {
				JSONObject[] bodies = {
						new JSONObject().put("cid", String.format("peer%02d", i)).put("pwd", "secret").put("islogin", 0),
						new JSONObject().put("xpos", 120.0).put("ypos", latitude + i * step).put("level", 1).put("page", 0)};
				int[] cmds = {10111, 40001};
				for (int j = 0; j < 2; j++) {
					writer.write(new JSONObject().put("cmd", cmds[j]).put("seq", ++seq).put("appkey", appKey)
							.put("body", bodies[j]) + "\n");
					writer.flush();
					JSONObject answer = new JSONObject(reader.readLine());
					assertEquals(answer.toString(), 0, answer.getInt("code"));
				}
			}
		}
	}

	@Test
	public void searchAroundAPointGivesTheNearestFirstInPagesOf28UntilTheEnd() throws Exception {
		init("nearbyappkey");
		signUp("nearbyme");
		// 29 peers plus the signed-up account make 30 users, which is more than one page.
		peersSearchFrom("nearbyappkey", 30.0, 0.001, 29);

		Outcome first = new Outcome();
		AroundUsersApi.searchAround(30.0, 120.0, first);
		first.await();
		// The first page holds 28 users sorted by distance from the search point: nearbyme at
		// distance 0, then peer01 up to peer27.
		assertEquals(28, first.page.size());
		assertEquals("nearbyme", AroundUsersApi.getCustomUserIDAt(0));
		assertEquals("peer01", AroundUsersApi.getCustomUserIDAt(1));
		assertEquals("peer27", AroundUsersApi.getCustomUserIDAt(27));
		assertEquals(IMMyselfAround.State.Normal, AroundUsersApi.getAroundState());
		assertEquals(30.001, AroundUsersApi.getAroundLocations().get(1).getLatitude(), 1e-9);
		assertEquals(120.0, AroundUsersApi.getLastLocation().getLongitude(), 1e-9);

		Outcome more = new Outcome();
		AroundUsersApi.loadMoreAround(more);
		more.await();
		// The second page holds the remaining two, peer28 and peer29, so peer29 is at overall
		// index 29 and the state becomes ReachEnd.
		assertEquals(2, more.page.size());
		assertEquals("peer29", AroundUsersApi.getCustomUserIDAt(29));
		assertEquals(IMMyselfAround.State.ReachEnd, AroundUsersApi.getAroundState());

		Outcome end = new Outcome();
		AroundUsersApi.loadMoreAround(end);
		// Once ReachEnd is set, another loadMoreAround fails with this message instead of
		// searching again.
		assertEquals("Already Reach The End.", end.awaitFailure());
	}

	@Test
	public void searchAroundTheDevicesPositionUsesTheLocationProvider() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadow = shadowOf(locationManager);
		shadow.setLocationEnabled(true);
		init("nearbygpsappkey");
		signUp("nearbyme");
		// A negative step places the peers south of the device: peer01 at 44.99 and peer02 at
		// 44.98.
		peersSearchFrom("nearbygpsappkey", 45.0, -0.01, 2);

		Outcome outcome = new Outcome();
		AroundUsersApi.searchAroundFirstPage(outcome);
		// A fix simulated before the search registers its listener would reach nobody, so the test
		// waits for a listener first.
		waitFor(() -> !shadow.getLocationUpdateListeners().isEmpty());
		for (String provider : locationManager.getAllProviders()) {
			Location location = new Location(provider);
			location.setLatitude(45.0);
			location.setLongitude(120.0);
			// Only providers that have a registered listener receive the simulated fix.
			if (!shadow.getLocationUpdateListeners(provider).isEmpty()) {
				shadow.simulateLocation(location);
			}
		}
		outcome.await();
		// Three results: the device's own account plus the two peers.
		assertEquals(3, outcome.page.size());
		assertEquals("peer01", AroundUsersApi.getCustomUserIDAt(1));
		assertEquals(45.0, AroundUsersApi.getLastLocation().getLatitude(), 1e-9);
	}

	@Test
	public void aSearchWithoutAnyPositionFailsAndLeavesTheSearchState() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		init("nearbynofixappkey");
		signUp("nearbyme");
		LocationAroundTask task = new LocationAroundTask();
		Outcome outcome = new Outcome();
		task.doneEndListener = outcome;
		task.failedEndListener = outcome;
		task.start();
		// No location is ever simulated; advancing the looper clock by 11 seconds lets the task's
		// wait for a fix run out so that it reports failure.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		outcome.awaitFailure();
		// After the failure the search state has gone back to Normal rather than staying in a
		// searching state.
		assertEquals(IMMyselfAround.State.Normal, AroundUsersApi.getAroundState());
	}

	@Test
	public void customerServiceIdResolvesToItsAccountAndLoginSyncsTheList() throws Exception {
		init("kefuappkey");
		// The customer-service lookup runs before signUp, so it works without a login.
		CustomerServiceAction action = new CustomerServiceAction();
		action.appKey = "kefuappkey";
		action.customerServiceId = "kefu02";
		start(action);
		long uid = IMCustomerServiceMgr.getInstance().getUID("kefu02");
		// The assertion checks the low four bits of the resolved UID, and the reverse lookup maps
		// that UID back to "kefu02".
		assertEquals(6, uid & 15);
		assertEquals("kefu02", IMCustomerServiceMgr.getInstance().getCustomUserID(uid));

		signUp("nearbyme");
		// The customer-service list syncs after login; waiting until the stored version reaches 3
		// ensures kefu01 has also been resolved and that each entry carries its own version.
		waitFor(() -> IMAppSettings.getInstance().mCustomerServiceVersion == 3);
		long uid1 = IMCustomerServiceMgr.getInstance().getUID("kefu01");
		assertEquals(6, uid1 & 15);
		assertEquals(2, IMCustomerServiceMgr.getInstance().getCSInfo(uid1).getVersion());
		assertEquals(3, IMCustomerServiceMgr.getInstance().getCSInfo(uid).getVersion());
	}

	@Test
	public void serviceNumberInfoByCustomIdIsKeptAcrossAReloadAndAnUnknownOneFails() throws Exception {
		init("snappkey");
		signUp("nearbyme");
		ServiceInfoTask task = new ServiceInfoTask();
		task.fetchByCustomUserID("news");
		start(task);
		assertEquals(1, task.serviceInfos.size());
		IMServiceNumberInfo info = (IMServiceNumberInfo) task.serviceInfos.get(0);
		assertEquals("News", info.getServiceName());
		assertEquals("Daily news", info.getServiceDesc());
		// As with customer service, the low four bits of the UID are checked.
		assertEquals(8, info.getUid() & 15);

		IMServiceNumberMgr.newInstance();
		// After newInstance rebuilds the manager, the UID must still resolve to "news".
		assertEquals("news", IMServiceNumberMgr.getInstance().getCustomUserID(info.getUid()));
		// fetched again, it is still listed once
		ServiceInfoTask again = new ServiceInfoTask();
		again.fetchByCustomUserID("news");
		start(again);
		List list = IMServiceNumberMgr.getInstance().getServiceNumberList();
		// Fetching the same service number a second time must not add a duplicate entry to the
		// list.
		assertEquals(1, list.size());
		// an answer without its "cid" gives no custom ID
		IMServiceNumberMgr.getInstance().saveSNInfo(new JSONObject().put("uid", 24));
		assertEquals("", IMServiceNumberMgr.getInstance().getCustomUserID(24));

		ServiceInfoTask unknown = new ServiceInfoTask();
		unknown.fetchByCustomUserID("nosuchservice");
		Outcome outcome = new Outcome();
		unknown.doneEndListener = outcome;
		unknown.failedEndListener = outcome;
		unknown.start();
		// An unknown custom ID fails the task with this message instead of returning an empty
		// list.
		assertEquals("ServiceID don't Exist", outcome.awaitFailure());
	}
}
