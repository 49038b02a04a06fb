package com.evbevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evbevex.AppTestBase;
import com.evbevex.db.DBHelper;
import com.evbevex.location.CityActivity;
import com.evbevex.location.LocationActivity;

import merrickfm.wheel.widget.WheelView;

/** Ordering from the main screen: same-city and cross-city orders, the passenger, the city pickers and the estimate breakdown. */
public class OrderCarTest extends AppTestBase {

	/** Logs in, opens the main screen and waits for its start-up sync of the reference tables. */
	private static MainActivity main(String phone, String password) {
		// loginByPassword returns the intent the main screen is started with.
		MainActivity main = start(MainActivity.class, loginByPassword(phone, password));
		final DBHelper db = new DBHelper(main);
		// The pickers and estimates read these tables from the database, so ordering waits until
		// they are filled.
		waitFor(() -> db.getAllCities().size() == 3 && db.getAllCity().size() > 6 && db.getAllAirports().size() > 0);
		return main;
	}

	private static OrderCarActivity order(MainActivity main, int button) {
		main.findViewById(button).performClick();
		return follow(main, OrderCarActivity.class);
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup() takes the activity through create, start and resume. Then any dialog it opened
		// has to close.
		T to = Robolectric.buildActivity(cls, next).setup().get();
		idleDialogs();
		return to;
	}

	private static void idleDialogs() {
		// Passes when no dialog was shown or the latest one has closed.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Hands the finished activity's result back to the one that started it. */
	private static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// Delivers the result as the framework would on return. The request is matched by the
		// intent that started the activity.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idleDialogs();
	}

	/** Opens the place row's map screen, with the device position or the first place found for the keyword. */
	private static LocationActivity map(OrderCarActivity order, int row, String keyword) {
		order.findViewById(row).performClick();
		final LocationActivity loc = follow(order, LocationActivity.class);
		if (keyword != null) {
			AutoCompleteTextView search = (AutoCompleteTextView) loc.findViewById(R.id.search_position);
			search.requestFocus();
			// Sets the activity's focused view, so code that reads getCurrentFocus sees the search
			// box.
			shadowOf(loc).setCurrentFocus(search);
			search.setText(keyword);
			loc.findViewById(1).performClick();
			idleDialogs();
		}
		// Without a keyword, the list fills from the device position.
		waitFor(() -> ((ListView) loc.findViewById(R.id.addresses_list)).getCount() > 0);
		return loc;
	}

	/** Confirms the place chosen on the map screen. */
	private static void confirm(LocationActivity loc, OrderCarActivity order) {
		loc.findViewById(R.id.btn_title_right).performClick();
		back(loc, order);
	}

	/** Picks a start time the given number of days ahead on the date wheel, and the default end time (an hour later). */
	private static void times(OrderCarActivity order, int days) {
		order.findViewById(R.id.rl_start_time).performClick();
		((WheelView) order.mSelector.getContentView().findViewById(R.id.date_time_selector_date)).setCurrentItem(days);
		order.mSelector.getContentView().findViewById(R.id.date_time_selector_submit).performClick();
		order.findViewById(R.id.rl_end_time).performClick();
		// Submitting the end wheel unchanged keeps its default.
		order.mSelector.getContentView().findViewById(R.id.date_time_selector_submit).performClick();
	}

	/** Taps a vehicle button's image, raises the count from 1 to the given number and confirms; waits for the estimate. */
	private static void cars(OrderCarActivity order, int button, int count) {
		order.findViewById(button).findViewById(R.id.widget_notify_btn_bg).performClick();
		for (int i = 1; i < count; i++)
			order.mCarNumberSelector.getContentView().findViewById(R.id.car_number_selector_add).performClick();
		order.mCarNumberSelector.getContentView().findViewById(R.id.car_number_selector_submit).performClick();
		idleDialogs();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of each row of the list, as its adapter draws it. */
	private static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		// Rows are built from the adapter, so every row counts, not just the ones on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		return rows;
	}

	/** Taps submit and checks that the toast names the missing item and that nothing is opened. */
	private static void refused(OrderCarActivity order, int toast) {
		ShadowToast.reset();
		order.findViewById(R.id.btn_submit).performClick();
		assertEquals(order.getString(toast), ShadowToast.getTextOfLatestToast());
		// No started activity means neither the pay screen nor anything else opened.
		assertNull(shadowOf(order).getNextStartedActivity());
	}

	/** Pays in cash with the note, submits, leaves by the pop-up and returns the server's order that carries the note. */
	private static JSONObject submit(OrderCarActivity order, String user, String note) throws Exception {
		order.findViewById(R.id.btn_submit).performClick();
		PayTypeActivity pay = follow(order, PayTypeActivity.class);
		pay.findViewById(R.id.radio_cash).performClick();
		((EditText) pay.findViewById(R.id.order_car_note_text)).setText(note);
		pay.findViewById(R.id.btn_submit).performClick();
		back(pay, order);
		final ShadowApplication app = shadowOf(order.getApplication());
		// The popup is matched by its title-left button, which tells it apart from the screen's
		// other popups.
		waitFor(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing()
				&& app.getLatestPopupWindow().getContentView().findViewById(R.id.btn_title_left) != null);
		TextView toMain = (TextView) app.getLatestPopupWindow().getContentView().findViewById(R.id.btn_title_left);
		assertEquals(order.getString(R.string.btn_to_main), toMain.getText().toString());
		toMain.performClick();
		assertTrue(order.isFinishing());
		// the screen asks for an estimate again after the pay screen: let it land here, not in a later test
		Field f = OrderCarActivity.class.getDeclaredField("mOrder");
		f.setAccessible(true);
		final Object model = f.get(order);
		final Field status = model.getClass().getDeclaredField("mStatus");
		status.setAccessible(true);
		waitFor(() -> status.getInt(model) == 0);
		// Up to 1000 orders are fetched, and the order is matched by its unique note, since
		// several tests book for the same user.
		JSONArray orders = server("/order/pool/getUserOrderPageByParam?start=0&limit=1000&orderuserID=" + user)
				.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++)
			if (note.equals(orders.getJSONObject(i).getString("remark")))
				return orders.getJSONObject(i);
		throw new AssertionError("no order with the note " + note);
	}

	@Test
	public void sameCityOrderIsEstimatedAndSubmitted() throws Exception {
		OrderCarActivity order = order(main(PHONE, PASSWORD), R.id.ll_order_car);
		confirm(map(order, R.id.rl_origin, null), order);
		confirm(map(order, R.id.rl_destination, "拙政园"), order);
		assertEquals("苏州市观前街", text(order, R.id.tv_origin));
		assertEquals("苏州市拙政园", text(order, R.id.tv_destination));

		// a bus needs a day's notice
		times(order, 0);
		// A bus with today's start time is refused at submit.
		cars(order, R.id.order_car_btn_bus_37, 1);
		refused(order, R.string.toast_24hours_preorder_bus);

		times(order, 2);
		// the end time's first day is two days ahead: named by its weekday, not "tomorrow"
		order.findViewById(R.id.rl_end_time).performClick();
		WheelView days = (WheelView) order.mSelector.getContentView().findViewById(R.id.date_time_selector_date);
		Calendar day = Calendar.getInstance();
		// The fourth visible child shows now plus 70 minutes plus two days. The weekday character
		// is indexed by DAY_OF_WEEK - 1, with Sunday being 1.
		day.add(Calendar.MINUTE, 70);
		day.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals((day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日("
				+ "日一二三四五六".charAt(day.get(Calendar.DAY_OF_WEEK) - 1) + ")",
				((TextView) days.getChildAt(3).findViewById(R.id.selector_item_text)).getText().toString());
		order.mSelector.getContentView().findViewById(R.id.date_time_selector_cancel).performClick();
		cars(order, R.id.order_car_btn_car_4, 2);
		TextView badge = (TextView) order.findViewById(R.id.order_car_btn_car_4).findViewById(R.id.widget_notify_btn_text);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		// tariffs of the 4-seat car for this short ride: pre-order 60, half day 240, day 400 yuan a car
		assertEquals("\uffe560*2", text(order, R.id.order_car_estimated_price));
		order.findViewById(R.id.rl_estimate).performClick();
		EstimatedPriceActivity estimate = follow(order, EstimatedPriceActivity.class);
		assertEquals("120", text(estimate, R.id.tv_total_cost));
		assertEquals("60元（含1小时，10公里）", text(estimate, R.id.tv_basic_price));
		assertEquals("预计用时0小时2分钟，行程约2公里", text(estimate, R.id.tv_price_introduce));
		assertEquals(View.GONE, estimate.findViewById(R.id.LLCrossNote).getVisibility());
		// Each lease button asks for a new estimate, so the dialogs are waited out after it.
		order.findViewById(R.id.rental_half_day).performClick();
		idleDialogs();
		assertEquals("\uffe5240*2", text(order, R.id.order_car_estimated_price));
		order.findViewById(R.id.rental_day).performClick();
		idleDialogs();
		assertEquals("\uffe5400*2", text(order, R.id.order_car_estimated_price));

		String note = "same city " + System.nanoTime();
		JSONObject o = submit(order, "U1001", note);
		assertEquals("苏州市观前街", o.getString("beginLocation"));
		assertEquals("苏州市拙政园", o.getString("endLocation"));
		// leaseType 1 follows the day lease picked last. prospectPrice carries the per-car 400.
		assertEquals(1, o.getInt("leaseType"));
		assertEquals("1", o.getString("hopeCarType"));
		assertEquals("400", o.getString("prospectPrice"));
		assertEquals(1, o.getInt("isCash"));
		assertEquals("张明", o.getString("passmager"));
		// the start time shown is the one sent: "MM月dd日 HH:mm" and "yyyy-MM-dd HH:mm"
		assertEquals(text(order, R.id.tv_start_time), o.getString("beginDate").substring(5).replace("-", "月").replace(" ", "日 "));
	}

	@Test
	public void preOrderEstimateKeepsTheFractionOfATariff() {
		OrderCarActivity order = order(main(PHONE, PASSWORD), R.id.ll_order_car);
		confirm(map(order, R.id.rl_origin, null), order);
		confirm(map(order, R.id.rl_destination, "拙政园"), order);
		times(order, 2);
		// the deluxe car's pre-order tariff is 139.5 yuan: two cars come to 279
		cars(order, R.id.order_car_btn_car4_deluxe, 2);
		order.findViewById(R.id.rl_estimate).performClick();
		EstimatedPriceActivity estimate = follow(order, EstimatedPriceActivity.class);
		// 139.5 times two cars is 279, with no rounding of the half yuan.
		assertEquals("279", text(estimate, R.id.tv_total_cost));
	}

	@Test
	public void submittingWithAnItemMissingShowsWhatIsMissingAndSendsNothing() {
		OrderCarActivity order = order(main(PHONE, PASSWORD), R.id.ll_order_car);
		refused(order, R.string.toast_invalid_car_type);
		// without places there is no estimate
		cars(order, R.id.order_car_btn_car_4, 1);
		// With no places chosen, the estimate text stays empty.
		assertEquals("", text(order, R.id.order_car_estimated_price));
		refused(order, R.string.toast_wrong_estimated_price);
		// another type replaces it; tapping its count clears it: + counts up from 0, and an empty count is no car
		order.findViewById(R.id.order_car_btn_business_6).findViewById(R.id.widget_notify_btn_bg).performClick();
		View selector = order.mCarNumberSelector.getContentView();
		EditText count = (EditText) selector.findViewById(R.id.car_number_text);
		count.requestFocus();
		selector.findViewById(R.id.car_number_selector_add).performClick();
		assertEquals("1", count.getText().toString());
		// An emptied count submits as no car, so the first refusal comes back.
		count.setText("");
		selector.findViewById(R.id.car_number_selector_submit).performClick();
		refused(order, R.string.toast_invalid_car_type);
	}

	@Test
	public void crossCityOrderNeedsTwoCitiesAndIsSubmitted() throws Exception {
		OrderCarActivity order = order(main(PHONE, PASSWORD), R.id.ll_order_car_city);
		assertEquals(View.VISIBLE, order.findViewById(R.id.radiogroup_go_back).getVisibility());
		confirm(map(order, R.id.rl_origin, null), order);
		// a destination in the start city is refused
		ShadowToast.reset();
		confirm(map(order, R.id.rl_destination, "拙政园"), order);
		assertEquals(order.getString(R.string.hint_should_not_same_city), ShadowToast.getTextOfLatestToast());
		// The refused destination is left empty.
		assertEquals("", text(order, R.id.tv_destination));

		// the city button of the map screen opens the cross-city list
		order.findViewById(R.id.rl_destination).performClick();
		LocationActivity loc = follow(order, LocationActivity.class);
		loc.findViewById(R.id.select_city).performClick();
		CitySortActivity cities = follow(loc, CitySortActivity.class);
		// The second hot city button is 南京.
		cities.findViewById(R.id.btn_city2).performClick();
		back(cities, loc);
		assertEquals("南京", text(loc, R.id.select_city));
		confirm(loc, order);
		assertEquals("南京市新街口", text(order, R.id.tv_destination));

		times(order, 2);
		cars(order, R.id.order_car_btn_car_4, 1);
		// 193 km each way, charged as 386 km at 3 yuan, plus the time over 2 hours a 100 km at 50 yuan an hour
		assertEquals("\uffe51286", text(order, R.id.order_car_estimated_price));
		order.findViewById(R.id.order_go_back).performClick();
		idleDialogs();
		// Round trip: 386 km times 3 is 1158. 12.82 - 3.86*2 = 5.10 hours over, times 50 is 255.
		// 1158 + 255 = 1413.
		assertEquals("\uffe51413", text(order, R.id.order_car_estimated_price));
		order.findViewById(R.id.rl_estimate).performClick();
		EstimatedPriceActivity estimate = follow(order, EstimatedPriceActivity.class);
		assertEquals("1413", text(estimate, R.id.tv_total_cost));
		assertEquals(View.GONE, estimate.findViewById(R.id.rl_basic_price).getVisibility());
		assertEquals("往返预计用时12小时48分钟，行程约386公里", text(estimate, R.id.tv_price_introduce));
		assertEquals("公里费=386*3元/公里", text(estimate, R.id.TVCrossDistance));
		assertEquals("超时费=(12.82-(386/100)*2)*50元/小时", text(estimate, R.id.TVCrossDuration));
		assertEquals("预估价=公里费+超时费=1158元+255元\n            =1413元(约)", text(estimate, R.id.TVCrossTotal));

		JSONObject o = submit(order, "U1001", "cross city " + System.nanoTime());
		// A cross-city round trip is sent as leaseType 7 with isReturn 1.
		assertEquals(7, o.getInt("leaseType"));
		assertEquals(1, o.getInt("isReturn"));
		assertEquals("苏州市", o.getString("beginCity"));
		assertEquals("南京市", o.getString("endCity"));
		assertEquals("1413", o.getString("prospectPrice"));
	}

	@Test
	public void passengerComesFromTheSavedContactsAndNeedsAValidNumber() throws Exception {
		String name = "王芳" + System.nanoTime();
		// A unique name finds this contact among those saved by earlier runs for U1002.
		server("/user/orderuser/addUserContact", "userId", "U1002", "gender", "2", "phone", "13600000003", "name", name);
		OrderCarActivity order = order(main("13900000002", "abc123"), R.id.ll_order_car);
		// The passenger defaults to the logged-in user, shown as name(phone).
		assertEquals("李静(13900000002)", text(order, R.id.tv_passenger));
		order.findViewById(R.id.rl_passenger).performClick();
		PassengerActivity passenger = follow(order, PassengerActivity.class);
		assertEquals("13900000002", text(passenger, R.id.passenger_mobile));
		ListView contacts = (ListView) passenger.findViewById(R.id.lv_contacts);
		int row = rows(contacts, R.id.tv_text1).indexOf(name);
		assertEquals("13600000003", rows(contacts, R.id.tv_text2).get(row));
		contacts.performItemClick(null, row, row);
		assertEquals(name, text(passenger, R.id.passenger_name));
		assertEquals("13600000003", text(passenger, R.id.passenger_mobile));

		((EditText) passenger.findViewById(R.id.passenger_mobile)).setText("1360000");
		passenger.findViewById(R.id.btn_title_right).performClick();
		assertEquals(passenger.getString(R.string.toast_wrong_phone_num), ShadowToast.getTextOfLatestToast());
		assertFalse(passenger.isFinishing());

		((EditText) passenger.findViewById(R.id.passenger_mobile)).setText("+8613600000003");
		passenger.findViewById(R.id.btn_title_right).performClick();
		back(passenger, order);
		assertEquals(name + "(+8613600000003)", text(order, R.id.tv_passenger));
	}

	@Test
	public void cityPickersListTheServedAndTheCrossCities() throws Exception {
		MainActivity main = main(PHONE, PASSWORD);
		// same city: the served cities, the current one marked; the pick moves the map's search there
		OrderCarActivity order = order(main, R.id.ll_order_car);
		LocationActivity loc = map(order, R.id.rl_origin, null);
		loc.findViewById(R.id.select_city).performClick();
		CityActivity city = follow(loc, CityActivity.class);
		ListView list = (ListView) city.findViewById(R.id.lv_selector);
		// The served cities come in this order. The current city is drawn in the highlight red.
		assertEquals(Arrays.asList("苏州市", "上海市", "南京市"), rows(list, R.id.list_name));
		assertEquals(city.getResources().getColor(R.color.text_highlight_red),
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_name)).getCurrentTextColor());
		list.performItemClick(null, 1, 1);
		// The picked city goes back in the result's "code" extra.
		assertEquals("021", shadowOf(city).getResultIntent().getStringExtra("code"));
		back(city, loc);
		assertEquals("上海市", text(loc, R.id.select_city));
		confirm(loc, order);
		assertEquals("上海市人民广场", text(order, R.id.tv_origin));

		// cross city: six hot cities, the list by pinyin under its initials, and a search by name or pinyin
		order = order(main, R.id.ll_order_car_city);
		loc = map(order, R.id.rl_origin, null);
		loc.findViewById(R.id.select_city).performClick();
		CitySortActivity sort = follow(loc, CitySortActivity.class);
		List<String> hot = new ArrayList<String>();
		for (int id : new int[] {R.id.btn_city1, R.id.btn_city2, R.id.btn_city3, R.id.btn_city4, R.id.btn_city5, R.id.btn_city6})
			hot.add(text(sort, id));
		assertEquals(Arrays.asList("上海", "南京", "苏州", "杭州", "无锡", "常州"), hot);
		list = (ListView) sort.findViewById(R.id.list);
		// The cross-city list is sorted by pinyin, not by character code.
		assertEquals(Arrays.asList("北京", "常州", "杭州", "合肥", "嘉兴", "南京", "南通", "宁波", "上海", "苏州", "无锡", "扬州", "镇江"),
				rows(list, R.id.column_title));
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView letter = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.group_title);
			if (letter.getVisibility() == View.VISIBLE)
				letters.add(letter.getText().toString());
		}
		// Each initial shows once, at the first row of its group.
		assertEquals(Arrays.asList("B", "C", "H", "J", "N", "S", "W", "Y", "Z"), letters);
		((EditText) sort.findViewById(R.id.et_msg_search)).setText("n");
		ListView found = (ListView) sort.findViewById(R.id.search_list);
		// A single letter matches the first syllable's initial, so "n" finds 南京, 南通 and 宁波.
		assertEquals(Arrays.asList("南京", "南通", "宁波"), rows(found, R.id.column_title));
		((EditText) sort.findViewById(R.id.et_msg_search)).setText("hz");
		// Letters also match successive syllable initials, so "hz" finds 杭州.
		assertEquals(Arrays.asList("杭州"), rows(found, R.id.column_title));
		found.performItemClick(null, 0, 0);
		back(sort, loc);
		assertEquals("杭州", text(loc, R.id.select_city));
	}
}
