/*
 * Drives the main screen under Robolectric against the stub backend. Each test logs in, starts
 * MainActivity and usually waits for its start-up requests to finish. It then acts through menu
 * rows, tabs, the back key, dialogs and broadcasts, and checks the screen, the started intents,
 * the local database or the server. A test may raise the server's version code so the update check
 * finds a newer build. Database checks open a new DBHelper each time, so they read whatever the
 * app has committed.
 */
package com.evbevex.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.android.pushservice.PushConstants;
import com.evbevex.AppTestBase;
import com.evbevex.db.DBHelper;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.service.CarrentalService;

import stubserver.BackendServer;

public class MainActivityTest extends AppTestBase {

	/**
	 * Runs after every test, pass or fail, so a version code raised by an update test does not put
	 * an update dialog into the next test's start-up.
	 */
	@After
	public void oldVersion() {
		server.setVersionCode(1);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns a new helper on every call; the first test keeps one and reuses it across both
	 * starts of the activity.
	 */
	private static DBHelper db() {
		return new DBHelper(app());
	}

	/** Waits until the start-up requests are all answered (the waiting dialog closes). */
	private static void waitForSync() {
		// Looks at every dialog shown so far and fails only while some ProgressDialog is still
		// showing, so dismissed dialogs or no dialogs at all count as synced.
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog && d.isShowing()) return false;
			return true;
		});
	}

	/**
	 * The session is stored before the activity starts, and the sync wait keeps later taps from
	 * racing the start-up waiting dialog.
	 */
	private static MainActivity loggedInMain() {
		login();
		MainActivity main = start(MainActivity.class);
		waitForSync();
		return main;
	}

	/** The shown dialog whose title starts with this text. */
	private static Dialog waitForDialog(final String title) {
		// The one-element array lets the lambda record a match. If several showing dialogs have
		// the prefix, the last one wins. Dialogs with no tv_title view give null and are passed
		// over.
		final Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView tv = d.isShowing() ? (TextView) d.findViewById(R.id.tv_title) : null;
				if (tv != null && tv.getText().toString().startsWith(title)) found[0] = d;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static View menuPage(MainActivity main) {
		// The menu page is a child fragment of ContentFragment, found by type. An AssertionError
		// is thrown if none is attached.
		for (Fragment f : fragment(main, ContentFragment.class).getChildFragmentManager().getFragments())
			if (f instanceof MainMenuFragment) return f.getView();
		throw new AssertionError("no menu page");
	}

	private static void menuItem(MainActivity main, int position) {
		ListView menu = (ListView) menuPage(main).findViewById(R.id.main_menu_list_view);
		// The row view is built fresh from the adapter rather than taken from the screen, so a row
		// that is not laid out can still be clicked. The position also serves as the id.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	private static Fragment container(MainActivity main) {
		// Idling the main looper first lets fragment transactions posted by the last click commit,
		// so the lookup sees the fragment that was just shown.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	/** Confirms the update dialog and waits for the downloaded file to be offered for install. */
	private static void updateAndExpectInstall(Dialog dialog) throws Exception {
		// After OK, started activities are polled until an ACTION_VIEW intent appears, skipping
		// other starts. Its path must be CarRental.apk in the external files directory, and its
		// bytes must equal the resource next to BackendServer, so a truncated download fails.
		dialog.findViewById(R.id.btn_ok).performClick();
		final Intent[] view = new Intent[1];
		waitFor(() -> {
			Intent i = shadowOf(app()).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) view[0] = i;
			return view[0] != null;
		});
		File apk = new File(view[0].getData().getPath());
		assertEquals(new File(app().getExternalFilesDir(null), "CarRental.apk"), apk);
		try (InputStream in = BackendServer.class.getResourceAsStream("CarRental.apk")) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void startUpSyncFillsTheListsAndUnchangedVersionsFetchNoListAgain() {
		// The start-up sync fills four tables: 3 airports, 6 stations, 3 cities and 13 entries
		// from getAllCity.
		loggedInMain();
		DBHelper db = db();
		assertEquals(3, db.getAllAirports().size());
		assertEquals(6, db.getAllStations().size());
		assertEquals(3, db.getAllCities().size());
		assertEquals(13, db.getAllCity().size());

		// After three tables are cleared, a second start brings back only the airports. The two
		// city tables stay at 0, which is how the test shows that unchanged versions are not
		// fetched again.
		db.deleteAllAirports();
		db.deleteAllCities();
		db.deleteAllCrossCities();
		start(MainActivity.class);
		waitForSync();
		assertEquals(3, db.getAllAirports().size());
		assertEquals(0, db.getAllCities().size());
		assertEquals(0, db.getAllCity().size());
	}

	@Test
	public void anExpiredSessionAsksToLogInAgain() {
		login();
		ContentValues stale = new ContentValues();
		stale.put("session", "expired");
		// The logged-in user U1001 now holds a session value the backend did not issue, which is
		// what brings up the timeout dialog below.
		db().updateUser("U1001", stale);
		MainActivity main = start(MainActivity.class);
		Dialog dialog = waitForDialog(main.getString(R.string.hint_session_timeout));
		dialog.findViewById(R.id.btn_yes).performClick();
		// Confirming opens LoginActivity, finishes the main screen and clears the stored user id.
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(db().getLoginedUser().getAsString("id"));
		// the other start-up replies still come in
		waitFor(() -> db().getAllCity().size() == 13 && db().getAllCities().size() == 3 && db().getAllStations().size() == 6
				&& db().getAllAirports().size() == 3);
	}

	@Test
	public void theMenuLogsOut() {
		MainActivity main = loggedInMain();
		// Row 7 is the log-out entry; the checks match the expired-session path.
		menuItem(main, 7);
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNull(db().getLoginedUser().getAsString("id"));
	}

	@Test
	public void theMenuChecksForAnUpdateAndDownloadsIt() throws Exception {
		MainActivity main = loggedInMain();
		// Row 6 runs the update check. With the server at version code 1, it only shows the
		// newest-version toast.
		menuItem(main, 6);
		assertEquals(main.getString(R.string.hint_newest_version_installed), waitForToast());

		server.setVersionCode(2);
		menuItem(main, 6);
		Dialog dialog = waitForDialog(main.getString(R.string.text_found_new_version));
		// Finding a newer build also starts CarrentalService. Robolectric only records a started
		// service, so the test builds and creates it to give the download a running instance.
		assertEquals(CarrentalService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(CarrentalService.class).create();
		updateAndExpectInstall(dialog);
	}

	@Test
	public void leavingTheMenuBeforeTheUpdateReplyKeepsTheAppRunning() {
		MainActivity main = loggedInMain();
		// The update request goes out, then the common-problem tab replaces the menu before the
		// reply arrives.
		menuItem(main, 6);
		main.findViewById(R.id.ll_common_problem).performClick();
		assertTrue(container(main) instanceof CommonProblemFragment);
		// the reply comes to the menu page after it has left
		final long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(container(main) instanceof CommonProblemFragment);
		assertFalse(main.isFinishing());
	}

	@Test
	public void theStartUpCheckOffersANewerVersionAndDownloadsIt() throws Exception {
		// Raised before the activity starts, so the start-up check itself finds version 2.
		server.setVersionCode(2);
		login();
		MainActivity main = start(MainActivity.class);
		Dialog dialog = waitForDialog(main.getString(R.string.text_found_new_version));
		// Here the service is bound rather than started. Registering its binder for the component
		// lets the activity's bindService connect to this instance.
		CarrentalService service = Robolectric.buildService(CarrentalService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), CarrentalService.class), service.onBind(null));
		updateAndExpectInstall(dialog);
	}

	@Test
	public void pushIdsReachTheServerAndAPushedMessageIsShownAndRead() {
		login();
		// the ids the server held before this start
		final boolean[] done = new boolean[1];
		// Sets both ids on the server to "none" and waits for the handler to hear back, so a later
		// change can only come from this start.
		new NetWorkUtil(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				done[0] = true;
			}
		}).submitPushID("U1001", db().getLoginedUser().getAsString("session"), "none", "none");
		waitFor(() -> done[0]);
		MainActivity main = start(MainActivity.class);
		waitForSync();
		Intent bind = null;
		// Keeps the last bind broadcast. The server must end up holding its user and channel
		// extras, in that order.
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (PushConstants.ACTION_BIND.equals(i.getAction())) bind = i;
		final Intent sent = bind;
		waitFor(() -> !"none".equals(server.pushIds("U1001")[0]));
		assertArrayEquals(new String[] {sent.getStringExtra(PushConstants.EXTRA_USER_ID),
				sent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID)}, server.pushIds("U1001"));

		// A message broadcast to this package carries a JSON payload of type 2 with an order id;
		// the badge must then count one.
		app().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).setPackage(app().getPackageName())
				.putExtra(PushConstants.EXTRA_MESSAGE,
						"{\"title\":\"订单\",\"description\":\"司机已出发\",\"type\":2,\"order_id\":\"DD1\"}"));
		final TextView badge = (TextView) main.findViewById(R.id.tv_messagecount);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());

		// Opening the message center shows the pushed description, hides the badge and leaves no
		// unread message in the database.
		main.findViewById(R.id.ll_message_center).performClick();
		assertTrue(container(main) instanceof MessageCenterFragment);
		assertEquals("司机已出发", ((TextView) main.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, db().getUnReadMsg());
	}

	@Test
	public void theMainAndMenuPagesSwitchAndBackTwiceLeaves() {
		MainActivity main = loggedInMain();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_main);
		// The right view pages to the menu, item 1; the menu's left title button pages back to
		// item 0.
		main.findViewById(R.id.ll_right_view).performClick();
		assertEquals(1, pager.getCurrentItem());
		menuPage(main).findViewById(R.id.btn_title_left).performClick();
		assertEquals(0, pager.getCurrentItem());
		main.findViewById(R.id.ll_right_view).performClick();
		// On the menu page, back only returns to page 0. On page 0, the first back shows the exit
		// hint and the second finishes the activity.
		main.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertEquals(main.getString(R.string.hint_exit_app), waitForToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theHelpAndActivitiesTabsOpenInTheContainerAndReturn() {
		MainActivity main = loggedInMain();
		main.findViewById(R.id.ll_common_problem).performClick();
		assertTrue(container(main) instanceof CommonProblemFragment);
		// The help tab loads its page into a WebView, and its left title button returns to
		// ContentFragment.
		WebView help = (WebView) main.findViewById(R.id.wv_content);
		assertEquals("http://www.carhire.example/help.html", shadowOf(help).getLastLoadedUrl());
		main.findViewById(R.id.btn_title_left).performClick();
		assertTrue(container(main) instanceof ContentFragment);
		// back on the menu page returns to the main page, as before any tab
		main.findViewById(R.id.ll_right_view).performClick();
		main.onBackPressed();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager_main)).getCurrentItem());

		main.findViewById(R.id.ll_activities).performClick();
		View page = container(main).getView();
		assertTrue(container(main) instanceof ActivitiesFragment);
		// ActivitiesFragment's container has the come-soon text as its first child. Back returns
		// to ContentFragment without finishing.
		TextView comeSoon = (TextView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
		assertEquals(main.getString(R.string.text_come_soon), comeSoon.getText().toString());
		main.onBackPressed();
		assertTrue(container(main) instanceof ContentFragment);
		assertFalse(main.isFinishing());
	}
}
