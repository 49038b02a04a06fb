/*
 * Checks the order list and order details as user U1002, who logs in by password before
 * MainActivity starts for each test. Orders are booked through the app's own Order model. The stub
 * server's setOrderState then moves them to a chosen state, so each test controls what the screens
 * must show. Server-side results are read back through the order endpoint. Screens are opened by
 * clicking the entry view and starting an activity from the intent that click fired. settle()
 * waits out the waiting dialog between steps, and activity results are handed back with
 * callOnActivityResult.
 */
package com.evbevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evbevex.AppTestBase;
import com.evbevex.model.EstimatedPrice;
import com.evbevex.model.Order;

import stubserver.BackendServer;

/** My orders around one order: the list, its filter, the details, cancel, the driver's score and actions (user U1002). */
public class MyOrdersTest extends AppTestBase {
	/**
	 * Used both for the login and as the passenger phone, so it appears in the passenger text of
	 * rows and details.
	 */
	static final String PHONE2 = "13900000002";
	/**
	 * Static counter for the whole run that gives each booking a distinct start place, so a row
	 * can be matched to its booking.
	 */
	private static int sSeq;
	/**
	 * Set before each test; book passes it to Order as the context.
	 */
	private MainActivity main;

	@Before
	public void openMain() {
		loginByPassword(PHONE2, "abc123");
		main = start(MainActivity.class);
		settle(); // the start-up sync shares the one waiting dialog with the list
	}

	/** Books `cars` cars (an order each) through the app's Order from a new place; returns the place. */
	private String book(int cars, final List<String> codes) {
		// The session and id come from the user the application holds after the login in openMain,
		// so booking needs that login first.
		ContentValues user = CarRentalApplication.getInstance().getUserInfo();
		Order order = new Order(main, Order.TYPE_ORDER, user.getAsString("session"), user.getAsString("id"), null);
		// Spreads the cars over vehicle types, at most 5 per type. 21 cars give types 0 to 4 with
		// 5, 5, 5, 5 and 1; 1 car gives type 0 with 1.
		for (int type = 0; cars > 0; type++, cars -= 5)
			order.setVehicleNum(type, Math.min(cars, 5));
		// The numbered suffix makes the from text unique per booking within a run.
		String from = "观前街" + (++sSeq);
		order.setStartPoint("苏州市", from, from, 31.31, 120.62);
		order.setEndPoint("苏州市", "苏州站", "苏州站", 31.33, 120.61);
		order.setStartTime(Calendar.getInstance());
		order.setPassengerInfo("李静", PHONE2, false);
		// Only the list callback adds codes. Comparing against the size before submitting lets one
		// list collect codes across several bookings.
		final int before = codes.size();
		order.setListenr(new Order.OnListener() {
			public void onOrderSubmitted(String result) {
			}

			public void onOrderSubmitted(List<String> result) {
				codes.addAll(result);
			}

			public void onEstimatedPrice(boolean result, EstimatedPrice price) {
			}
		});
		order.submitOrder();
		// Returns as soon as the result list is added; since addAll appends it at once, all codes
		// of this booking are present.
		waitFor(() -> codes.size() > before);
		return from;
	}

	private String book(List<String> codes) {
		return book(1, codes);
	}

	static JSONObject serverOrder(String code) throws Exception {
		// Reads the server's record of the order, the object under order, to check what the app
		// sent or changed.
		return server("/order/pool/getUserOrderByID?orderID=" + code).getJSONObject("order");
	}

	/** Waits until no waiting dialog is up. */
	static void settle() {
		// Checks only the latest dialog: done when it is not a ProgressDialog or no longer
		// showing.
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	private MyOrdersActivity openOrders() {
		main.findViewById(R.id.ll_orders_center).performClick();
		// Starts the orders screen from the intent the main screen fired, then waits for the list
		// to load.
		MyOrdersActivity list = start(MyOrdersActivity.class, nextStarted(main));
		settle();
		return list;
	}

	private static ListView listView(Activity a) {
		return (ListView) a.findViewById(R.id.content_view);
	}

	private static View row(Activity a, int i) {
		ListView lv = listView(a);
		// Builds the row view from the adapter with no convert view, so any position can be read
		// whether it is shown or not.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private OrderDetailsActivity openDetails(MyOrdersActivity list, int i) {
		// Clicks row i with position and id i, then starts the details screen from the intent that
		// click fired.
		listView(list).performItemClick(row(list, i), i, i);
		OrderDetailsActivity details = start(OrderDetailsActivity.class, nextStarted(list));
		settle();
		return details;
	}

	private static String info(Activity details) {
		// Joins each child's text, each followed by a newline, so checks can match consecutive
		// lines with contains.
		LinearLayout ll = (LinearLayout) details.findViewById(R.id.ll_order_info);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ll.getChildCount(); i++)
			s.append(((TextView) ll.getChildAt(i)).getText()).append('\n');
		return s.toString();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void ordersShowTheirRowsAndTheStatistics() throws Exception {
		int[] ids = {R.id.order_count_month, R.id.order_count_total, R.id.distance_month, R.id.distance_total};
		int[] before = new int[4];
		MyOrdersActivity list = openOrders();
		for (int i = 0; i < 4; i++)
			before[i] = Integer.parseInt(text(list, ids[i]));
		List<String> codes = new ArrayList<String>();
		String from = book(codes);
		// State 5 with 7 and 30 finishes the order. The row must show the finished text in the
		// disabled colour, and the counters rise by one order and 7 km.
		server.setOrderState(codes.get(0), 5, 7, 30);

		list = openOrders();
		View row = row(list, 0);
		// The start time is today, checked by its yyyy-MM-dd prefix.
		assertTrue(text(row, R.id.tv_rental_time).startsWith(new SimpleDateFormat("yyyy-MM-dd ").format(new Date())));
		TextView status = (TextView) row.findViewById(R.id.tv_rental_status);
		assertEquals("已完成", status.getText().toString());
		assertEquals(list.getResources().getColor(R.color.btn_black_disable), ((ColorDrawable) status.getBackground()).getColor());
		assertEquals("从：" + from, text(row, R.id.tv_from_where));
		assertEquals("到：苏州站", text(row, R.id.tv_to_where));
		assertEquals("乘车人：李静(" + PHONE2 + ")", text(row, R.id.tv_passenger_info));
		// one more order this month, 7 km more
		int[] plus = {1, 1, 7, 7};
		for (int i = 0; i < 4; i++)
			assertEquals(before[i] + plus[i], Integer.parseInt(text(list, ids[i])));
	}

	/** Presses on v at fromY and moves to toY; lift() ends the gesture. */
	private static void press(View v, float fromY, float toY) {
		// All events share one time. The five MOVE steps spread evenly from fromY to toY: 10 to
		// 400 goes 88, 166, 244, 322, 400. No UP is sent, so the list stays pulled.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void lift(View v, float y) {
		long t = SystemClock.uptimeMillis();
		// Ends the gesture with UP at y and runs the main-thread work it posts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingUpLoadsTheNextPageAndPullingDownReloads() {
		List<String> codes = new ArrayList<String>();
		// 21 orders give a full first page of 20 and one order on the next page.
		book(21, codes);
		MyOrdersActivity list = openOrders();
		ListView lv = listView(list);
		View refresh = list.findViewById(R.id.refresh_view);
		assertEquals(20, lv.getCount());
		String first = text(row(list, 0), R.id.tv_from_where);
		assertEquals("待确认", text(row(list, 0), R.id.tv_rental_status));

		// a driver moves the orders on; pulling down shows it
		for (String code : codes)
			server.setOrderState(code, 2);
		// Dragging down moves the list below its top. Releasing puts it back and reloads, which
		// picks up the new state.
		press(refresh, 10, 400);
		assertTrue(lv.getTop() > 0);
		lift(refresh, 400);
		assertEquals(0, lv.getTop());
		settle();
		assertEquals(20, lv.getCount());
		assertEquals("待服务", text(row(list, 0), R.id.tv_rental_status));

		// Selecting the last row puts the list at its end, which must hold before a pull up asks
		// for the next page.
		lv.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		press(refresh, 400, 10);
		assertTrue(lv.getTop() < 0);
		lift(refresh, 10);
		waitFor(() -> lv.getCount() > 20);
		// The first row is unchanged after loading more, so the next page is appended rather than
		// replacing the list.
		assertEquals(first, text(row(list, 0), R.id.tv_from_where));
	}

	@Test
	public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
		List<String> codes = new ArrayList<String>();
		book(21, codes);
		MyOrdersActivity list = openOrders();
		ListView lv = listView(list);
		View refresh = list.findViewById(R.id.refresh_view);
		assertEquals(20, lv.getCount());
		lv.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		// the backend is down while the next page is asked for
		server.stop();
		try {
			// Clearing toasts lets waitForToast see the failure toast of this pull, not an older
			// one.
			ShadowToast.reset();
			press(refresh, 400, 10);
			lift(refresh, 10);
			assertEquals(list.getString(R.string.toast_network_failed), waitForToast());
			// Advances the main looper a second so delayed work from the failed pull runs while
			// the server is still down.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		} finally {
			// Restarted in finally, so a failed assertion still leaves a running backend for later
			// tests.
			server = BackendServer.start();
		}
		// it is back, its orders lost: log in again, book 21, and the pull asks for the page again
		loginByPassword(PHONE2, "abc123");
		book(21, codes);
		press(refresh, 400, 10);
		lift(refresh, 10);
		waitFor(() -> lv.getCount() > 20);
		// Exactly 21 means the first page plus the single order of the second page.
		assertEquals(21, lv.getCount());
	}

	@Test
	public void theFilterShowsOnlyOrdersInThatState() {
		List<String> codes = new ArrayList<String>();
		String waiting = book(codes);
		String pending = book(codes);
		// Only the first booking moves to state 2; the second stays pending.
		server.setOrderState(codes.get(0), 2);
		MyOrdersActivity list = openOrders();

		list.findViewById(R.id.btn_title_right).performClick();
		// The right title button opens a popup of states, and its waiting entry reloads the list
		// with that filter.
		shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_status_waiting).performClick();
		settle();
		List<String> froms = new ArrayList<String>();
		// Every listed row must carry the waiting status; the from texts then show which booking
		// is there.
		for (int i = 0; i < listView(list).getCount(); i++) {
			assertEquals("待服务", text(row(list, i), R.id.tv_rental_status));
			froms.add(text(row(list, i), R.id.tv_from_where));
		}
		assertTrue(froms.contains("从：" + waiting));
		assertFalse(froms.contains("从：" + pending));
	}

	@Test
	public void cancelingAPendingOrderCancelsItOnTheServerAndReloadsTheList() throws Exception {
		List<String> codes = new ArrayList<String>();
		String from = book(codes);
		MyOrdersActivity list = openOrders();
		// A fresh booking is pending, so the details hide the driver block.
		OrderDetailsActivity details = openDetails(list, 0);
		assertEquals("待确认", text(details, R.id.tv_order_status));
		assertTrue(info(details).contains("乘车人：李静(" + PHONE2 + ")\n"));
		assertTrue(info(details).contains("出发地：" + from + "\n目的地：苏州站\n车型：4座轿车\n"));
		assertEquals(View.GONE, visibility(details, R.id.ll_driver_info_container));

		// While the order is pending, the right title button cancels it. Afterwards the server
		// holds orderState 0 and the button is hidden.
		details.findViewById(R.id.btn_title_right).performClick();
		settle();
		assertEquals(0, serverOrder(codes.get(0)).getInt("orderState"));
		assertEquals("已取消", text(details, R.id.tv_order_status));
		assertEquals(View.GONE, visibility(details, R.id.btn_title_right));
		details.onBackPressed();
		// Back reports RESULT_OK. Handing that to the list makes it reload, and its top row is the
		// same booking, now cancelled.
		assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());

		shadowOf(list).callOnActivityResult(0, Activity.RESULT_OK, null);
		settle();
		assertEquals("从：" + from, text(row(list, 0), R.id.tv_from_where));
		assertEquals("已取消", text(row(list, 0), R.id.tv_rental_status));
	}

	@Test
	public void aFinishedOrderTakesFourRatingsOnce() throws Exception {
		List<String> codes = new ArrayList<String>();
		book(codes);
		// State 5 with 7 and 135: the info shows 7.0 km and 135 minutes as 2 hours 15 minutes, and
		// the comment button appears.
		server.setOrderState(codes.get(0), 5, 7, 135);
		OrderDetailsActivity details = openDetails(openOrders(), 0);
		assertTrue(info(details).contains("行驶里程：7.0公里\n用车时长：2小时15分钟\n"));
		assertEquals(View.VISIBLE, visibility(details, R.id.btn_comment));

		details.findViewById(R.id.btn_comment).performClick();
		DriverScoreActivity score = start(DriverScoreActivity.class, nextStarted(details));
		int[] bars = {R.id.rating_on_time, R.id.rating_cleaning, R.id.rating_skill, R.id.rating_manner};
		// The server stores 20 points per star, so 4, 3.5, 5 and 4.5 stars become 80, 70, 100 and
		// 90.
		float[] stars = {4, 3.5f, 5, 4.5f};
		for (int i = 0; i < 4; i++)
			((RatingBar) score.findViewById(bars[i])).setRating(stars[i]);
		ShadowToast.reset();
		score.findViewById(R.id.btn_confirm).performClick();
		assertEquals("评价成功", waitForToast());
		assertTrue(score.isFinishing());
		JSONObject o = serverOrder(codes.get(0));
		assertEquals("80 70 100 90", o.getInt("score1") + " " + o.getInt("score2") + " " + o.getInt("score3") + " " + o.getInt("score4"));

		// Returning the score screen's result reloads the details. The comment button goes, and
		// the overall rating is near the mean of 85 divided by 20, which is 4.25, within 0.3.
		shadowOf(details).callOnActivityResult(0, shadowOf(score).getResultCode(), null);
		settle();
		assertEquals(View.GONE, visibility(details, R.id.btn_comment));
		assertEquals(85 / 20f, ((RatingBar) details.findViewById(R.id.rating_score)).getRating(), 0.3f);
	}

	@Test
	public void theAssignedDriverCanBeKeptOrBlacklistedAfterConfirming() throws Exception {
		List<String> codes = new ArrayList<String>();
		book(codes);
		// State 2 assigns a driver, whose name and car number must match the server's record.
		server.setOrderState(codes.get(0), 2);
		OrderDetailsActivity details = openDetails(openOrders(), 0);
		JSONObject o = serverOrder(codes.get(0));
		String driver = o.getString("driverID");
		assertEquals(View.VISIBLE, visibility(details, R.id.ll_driver_info_container));
		assertEquals(o.getString("driverName"), text(details, R.id.tv_driver_name));
		assertEquals(o.getString("carID"), text(details, R.id.tv_car_number));

		ShadowToast.reset();
		details.findViewById(R.id.btn_add_to_favorite).performClick();
		assertEquals("已收藏该司机", waitForToast());
		assertTrue(server("/user/orderuser/getSaveDriver?userId=U1002").getJSONArray("drivers").toString().contains(driver));

		ShadowToast.reset();
		details.findViewById(R.id.btn_add_to_blacklist).performClick();
		// Blacklisting asks first: the driver stays off the server's list until the dialog's
		// confirm button is pressed.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertFalse(server("/user/orderuser/getBlackList?userId=U1002").getJSONArray("blacks").toString().contains(driver));
		confirm.findViewById(R.id.btn_add_confirm).performClick();
		assertEquals("已加入黑名单", waitForToast());
		assertFalse(confirm.isShowing());
		assertTrue(server("/user/orderuser/getBlackList?userId=U1002").getJSONArray("blacks").toString().contains(driver));
	}

	@Test
	public void theDriverAndTheComplaintLineCanBeCalled() throws Exception {
		List<String> codes = new ArrayList<String>();
		book(codes);
		// In state 4 the cancel button is hidden.
		server.setOrderState(codes.get(0), 4);
		OrderDetailsActivity details = openDetails(openOrders(), 0);
		assertEquals(View.GONE, visibility(details, R.id.btn_title_right));

		details.findViewById(R.id.tv_driver_number).performClick();
		// Tapping the driver's number opens a confirm dialog. Its positive button starts an
		// ACTION_CALL to the driverPhone on the server's record.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive_callPhone).performClick();
		Intent call = nextStarted(details);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + serverOrder(codes.get(0)).getString("driverPhone"), call.getDataString());

		details.findViewById(R.id.btn_complain).performClick();
		assertEquals("tel:055501230000", nextStarted(details).getDataString());
	}
}
