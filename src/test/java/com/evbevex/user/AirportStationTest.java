/*
 * Books airport and station orders, for pickup and drop-off, through the four pages of
 * AirportStationSrvActivity, and plays the system's part for each screen those pages start.
 * child() starts the activity an earlier screen requested, with that same intent. back() feeds the
 * finished child's result code and intent back to the requester, so each picker, location or pay
 * screen returns its choice as on a device. book() fills a page in a fixed order and submits it.
 * It then reads the newest order of the given lease type from the server, and the tests check that
 * order field by field.
 */
package com.evbevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.evbevex.AppTestBase;
import com.evbevex.db.DBHelper;
import com.evbevex.location.LocationActivity;

/** Airport and station orders, their pickers and the flight number. */
public class AirportStationTest extends AppTestBase {

	/** Lets MainActivity's start-up sync fill the airports, stations and cities tables. */
	static MainActivity mainAfterSync() {
		// The sync runs asynchronously after start, so all three tables are polled until each
		// holds rows; the pickers later list those rows.
		final MainActivity main = start(MainActivity.class);
		final DBHelper db = new DBHelper(main);
		waitFor(() -> db.getAllAirports().size() > 0 && db.getAllStations().size() > 0 && db.getAllCities().size() > 0);
		return main;
	}

	static AirportStationSrvActivity openSrv() {
		login();
		MainActivity main = mainAfterSync();
		main.findViewById(R.id.ll_order_airport_station).performClick();
		return Robolectric.buildActivity(AirportStationSrvActivity.class, nextStarted(main)).setup().get();
	}

	/** Starts what `from` started, as the system would; back() hands its result to `from`. */
	static <T extends Activity> T child(Activity from, Class<T> cls) {
		Intent req = nextStarted(from);
		// Fails if the requester started some other screen, so a wrong navigation shows up here
		// and not later.
		assertEquals(cls.getName(), req.getComponent().getClassName());
		return Robolectric.buildActivity(cls, req).setup().get();
	}

	static void back(Activity from, Activity child) {
		assertTrue(child.isFinishing());
		// The child's own starting intent is passed so that Robolectric can match the request;
		// this must run after the child finishes, as the assertion checks.
		shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static PopupWindow popup() {
		// The newest popup the application has shown; the time, car and notice popups are all read
		// through it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static List<String> rows(ListView list) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ret.add(String.valueOf(list.getAdapter().getItem(i)));
		return ret;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The user's newest order of this lease type on the server. */
	static JSONObject newestOrder(String user, int leaseType) throws Exception {
		// Reuses the session that the earlier login stored on the application for this direct
		// server call.
		String session = CarRentalApplication.getInstance().getUserInfo().getAsString("session");
		JSONArray orders = server("/order/pool/getUserOrderPageByParam", "sessionid", session, "orderuserID", user, "start", "0",
				"limit", "10000").getJSONArray("orders");
		// Returns the first order with a matching lease type, taken as the newest, or null if none
		// of the user's orders has it.
		for (int i = 0; i < orders.length(); i++)
			if (orders.getJSONObject(i).getInt("leaseType") == leaseType) return orders.getJSONObject(i);
		return null;
	}

	/** Fills a page's time, airport/station (list row), place and one car, then submits with the default pay type. */
	static JSONObject book(AirportStationSrvActivity srv, View v, int time, int picker, Class<? extends Activity> pickerCls,
			int row, int place, int leaseType) throws Exception {
		v.findViewById(time).performClick();
		// Submitting the date-time popup unchanged keeps its preset time.
		popup().getContentView().findViewById(R.id.date_time_selector_submit).performClick();
		v.findViewById(picker).performClick();
		Activity pick = child(srv, pickerCls);
		// row is the index in the picker list; for example, 0 is the first synced airport or
		// station.
		shadowOf((ListView) pick.findViewById(R.id.lv_selector)).performItemClick(row);
		back(srv, pick);
		v.findViewById(place).performClick();
		LocationActivity loc = child(srv, LocationActivity.class);
		// Waits for the address list to fill before confirming, so the confirm has an address to
		// return.
		waitFor(() -> ((ListView) loc.findViewById(R.id.addresses_list)).getCount() > 0);
		loc.findViewById(R.id.btn_title_right).performClick();
		back(srv, loc);
		v.findViewById(R.id.order_car_btn_car_4).performClick();
		// Tapping the 4-seat car opens a count popup, whose submit keeps its preset count.
		popup().getContentView().findViewById(R.id.car_number_selector_submit).performClick();
		// The estimated price appears, with a yuan sign in front, only once the trip has been
		// priced; submitting earlier would race it.
		waitFor(() -> text(v, R.id.order_car_estimated_price).startsWith("￥"));
		srv.findViewById(R.id.btn_submit).performClick();
		PayTypeActivity pay = child(srv, PayTypeActivity.class);
		// Confirms the default pay type; back() then hands that result to the screen, and the
		// notice follows.
		pay.findViewById(R.id.btn_submit).performClick();
		back(srv, pay);
		// the "order submitted" notice
		waitFor(() -> popup().isShowing() && popup().getContentView().findViewById(R.id.btn_title_left) != null);
		assertEquals(srv.getString(R.string.btn_to_main), text(popup().getContentView(), R.id.btn_title_left));
		return newestOrder("U1001", leaseType);
	}

	static View page(AirportStationSrvActivity srv, int tab, int index, Class<? extends android.support.v4.app.Fragment> cls) {
		// A tab of 0 means no click, since the pager's first page is already current.
		if (tab != 0) srv.findViewById(tab).performClick();
		// Idling lets the pager switch pages before its current item is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(index, ((ViewPager) srv.findViewById(R.id.airport_station_pager)).getCurrentItem());
		return fragment(srv, cls).getView();
	}

	@Test
	public void airportPickupIsOrdered() throws Exception {
		AirportStationSrvActivity srv = openSrv();
		View v = page(srv, 0, 0, AirportReceiveFragment.class);
		// the destination's city is the airport's: no airport, no destination
		v.findViewById(R.id.rl_destination).performClick();
		assertEquals(srv.getString(R.string.toast_wrong_landing_airport), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(srv).peekNextStartedActivity());

		v.findViewById(R.id.rl_flight_num).performClick();
		FlightNumActivity flight = child(srv, FlightNumActivity.class);
		((EditText) flight.findViewById(R.id.flight_num_edit)).setText("MU5137");
		flight.findViewById(R.id.btn_title_right).performClick();
		back(srv, flight);
		// Row 0 picks the first synced airport, and lease type 3 is the one this page's orders
		// carry.
		JSONObject o = book(srv, v, R.id.rl_arriving_time, R.id.rl_arriving_airport, AirportActivity.class, 0,
				R.id.rl_destination, 3);
		assertEquals("MU5137", o.getString("flightCode"));
		assertEquals("SHA", o.getString("ftCode"));
		assertEquals("上海虹桥国际机场", o.getString("beginLocation"));
		assertEquals("苏州市观前街", o.getString("endLocation"));
	}

	@Test
	public void aStationPickupIsOrderedAfterTheScreenIsRecreated() throws Exception {
		login();
		MainActivity main = mainAfterSync();
		main.findViewById(R.id.ll_order_airport_station).performClick();
		ActivityController<AirportStationSrvActivity> screen = Robolectric
				.buildActivity(AirportStationSrvActivity.class, nextStarted(main)).setup();
		// Showing the station page before recreation makes its fragment exist when the state is
		// saved.
		page(screen.get(), R.id.btn_receive_station, 2, StationReceiveFragment.class);
		// as on a rotation: the new screen gets its four pages back from the saved state
		AirportStationSrvActivity srv = screen.recreate().get();
		View v = page(srv, R.id.btn_receive_station, 2, StationReceiveFragment.class);
		((EditText) v.findViewById(R.id.et_train_num)).setText("G7001");
		JSONObject o = book(srv, v, R.id.rl_arriving_time, R.id.rl_arriving_station, StationActivity.class, 2,
				R.id.rl_destination, 5);
		assertEquals("G7001", o.getString("trainCode"));
	}

	@Test
	public void airportDropOffIsOrderedFromItsTab() throws Exception {
		AirportStationSrvActivity srv = openSrv();
		View v = page(srv, R.id.btn_send_airport, 1, AirportSendFragment.class);
		// Row 1 is the second synced airport; on this page the place picked is the origin, so it
		// becomes beginLocation.
		JSONObject o = book(srv, v, R.id.rl_start_time, R.id.rl_airport, AirportActivity.class, 1, R.id.rl_origin, 4);
		assertEquals("PVG", o.getString("ftCode"));
		assertEquals("苏州市观前街", o.getString("beginLocation"));
		assertEquals("上海浦东国际机场", o.getString("endLocation"));
	}

	@Test
	public void stationPickupIsOrderedFromItsTab() throws Exception {
		AirportStationSrvActivity srv = openSrv();
		View v = page(srv, R.id.btn_receive_station, 2, StationReceiveFragment.class);
		((EditText) v.findViewById(R.id.et_train_num)).setText("G7001");
		JSONObject o = book(srv, v, R.id.rl_arriving_time, R.id.rl_arriving_station, StationActivity.class, 2,
				R.id.rl_destination, 5);
		assertEquals("G7001", o.getString("trainCode"));
		assertEquals("SHH", o.getString("stCode"));
		assertEquals("上海站", o.getString("beginLocation"));
		// the 4-seat car's station tariff is 150 yuan with 2 hours and 30 km, 50 yuan an extra hour and 3.5 yuan an
		// extra km: the 79 km ride costs 150 + 50 + 49 * 3.5 = 371.5, sent in whole yuan
		assertEquals("371", o.getString("prospectPrice"));
	}

	@Test
	public void aClearedTrainNumberIsNotSent() throws Exception {
		AirportStationSrvActivity srv = openSrv();
		View v = page(srv, R.id.btn_receive_station, 2, StationReceiveFragment.class);
		EditText train = (EditText) v.findViewById(R.id.et_train_num);
		// Typing a number and then clearing it must leave an empty train code, not the earlier
		// text.
		train.setText("G12");
		train.setText("");
		JSONObject o = book(srv, v, R.id.rl_arriving_time, R.id.rl_arriving_station, StationActivity.class, 2,
				R.id.rl_destination, 5);
		assertEquals("", o.getString("trainCode"));
	}

	@Test
	public void stationDropOffIsOrderedFromItsTab() throws Exception {
		AirportStationSrvActivity srv = openSrv();
		View v = page(srv, R.id.btn_send_station, 3, StationSendFragment.class);
		// Back closes this page's time selector, not the screen
		v.findViewById(R.id.rl_start_time).performClick();
		srv.onBackPressed();
		assertFalse(popup().isShowing());
		assertFalse(srv.isFinishing());
		// Row 1 is the second synced station; on this page the chosen station is the destination.
		JSONObject o = book(srv, v, R.id.rl_start_time, R.id.rl_station, StationActivity.class, 1, R.id.rl_origin, 6);
		assertEquals("OHH", o.getString("stCode"));
		assertEquals("苏州北站", o.getString("endLocation"));
	}

	@Test
	public void pickersListTheSyncedPlacesReturnTheCodeChosenAndMarkIt() {
		AirportStationSrvActivity srv = openSrv();
		View v = page(srv, 0, 0, AirportReceiveFragment.class);
		v.findViewById(R.id.rl_arriving_airport).performClick();
		AirportActivity airports = child(srv, AirportActivity.class);
		ListView list = (ListView) airports.findViewById(R.id.lv_selector);
		assertEquals(Arrays.asList("上海虹桥国际机场", "上海浦东国际机场", "南京禄口国际机场"), rows(list));
		shadowOf(list).performItemClick(2);
		// The picker returns the chosen airport's code under the airport extra, not its name.
		assertEquals("NKG", shadowOf(airports).getResultIntent().getStringExtra("airport"));
		back(srv, airports);
		assertEquals("南京禄口国际机场", text(v, R.id.tv_arriving_airport));
		// opened again, the picker marks the current airport
		v.findViewById(R.id.rl_arriving_airport).performClick();
		assertMarked(child(srv, AirportActivity.class), 2);

		v = page(srv, R.id.btn_receive_station, 2, StationReceiveFragment.class);
		v.findViewById(R.id.rl_arriving_station).performClick();
		StationActivity stations = child(srv, StationActivity.class);
		list = (ListView) stations.findViewById(R.id.lv_selector);
		assertEquals(Arrays.asList("苏州站", "苏州北站", "上海站", "上海虹桥站", "南京站", "南京南站"), rows(list));
		shadowOf(list).performItemClick(3);
		assertEquals("AOH", shadowOf(stations).getResultIntent().getStringExtra("station"));
		back(srv, stations);
		assertEquals("上海虹桥站", text(v, R.id.tv_arriving_station));
		v.findViewById(R.id.rl_arriving_station).performClick();
		assertMarked(child(srv, StationActivity.class), 3);
	}

	static void assertMarked(Activity picker, int row) {
		ListView list = (ListView) picker.findViewById(R.id.lv_selector);
		// getView is called fresh for every row, so each row's colour is checked, not only the
		// rows the list laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_name);
			// Only the given row may use the highlight colour; every other row must not.
			assertEquals(i == row, name.getCurrentTextColor() == picker.getResources().getColor(R.color.text_highlight_red));
		}
	}

	@Test
	public void flightNumberListsTheServiceMatchesAndReturnsTheNumberChosen() {
		AirportStationSrvActivity srv = openSrv();
		View v = page(srv, 0, 0, AirportReceiveFragment.class);
		v.findViewById(R.id.rl_flight_num).performClick();
		FlightNumActivity flight = child(srv, FlightNumActivity.class);
		AutoCompleteTextView edit = (AutoCompleteTextView) flight.findViewById(R.id.flight_num_edit);
		edit.setText("CA18");
		List<String> expected = Arrays.asList("CA1815    北京首都-南京禄口", "CA1816    南京禄口-北京首都");
		// Suggestions arrive from the service asynchronously, and two matches show the search is
		// done.
		waitFor(() -> edit.getAdapter().getCount() == 2);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < 2; i++) found.add((String) edit.getAdapter().getItem(i));
		// Sorted, because the order in which the service returns matches is not relied on.
		java.util.Collections.sort(found);
		assertEquals(expected, found);
		// choosing a suggestion puts its text in the box; confirm keeps the number only
		edit.setText(expected.get(1));
		flight.findViewById(R.id.btn_title_right).performClick();
		assertEquals("CA1816", shadowOf(flight).getResultIntent().getStringExtra("flight_num"));
		back(srv, flight);
		assertEquals("CA1816", text(v, R.id.tv_flight_num));
	}
}
