/*
 * Tests the map place picker used for an order's origin and destination. openOrigin reaches it
 * from the main screen through an order screen, which it hands back through a one-element array
 * since it already returns the picker. names reads each adapter item's address_name. pick waits
 * for a name, selects it and confirms with the title button. One test fixes the device position
 * through the system property baidu.location, set only while the picker opens. Places for 苏州市
 * arrive as a page of 20, then 2 more after a scroll.
 */
package com.evbevex.user;

import static com.evbevex.user.AirportStationTest.back;
import static com.evbevex.user.AirportStationTest.child;
import static com.evbevex.user.AirportStationTest.mainAfterSync;
import static com.evbevex.user.AirportStationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.evbevex.AppTestBase;
import com.evbevex.location.CityActivity;
import com.evbevex.location.LocationActivity;

/** Choosing a place on the map. */
public class LocationActivityTest extends AppTestBase {

	/** Opens the same-city (or cross-city) order screen from the main screen, then its origin's map. */
	static LocationActivity openOrigin(OrderCarActivity[] order, boolean cross) {
		MainActivity main = mainAfterSync();
		main.findViewById(cross ? R.id.ll_order_car_city : R.id.ll_order_car).performClick();
		// Runs the order screen through setup, with the intent main asked to start.
		order[0] = Robolectric.buildActivity(OrderCarActivity.class, nextStarted(main)).setup().get();
		order[0].findViewById(R.id.rl_origin).performClick();
		return child(order[0], LocationActivity.class);
	}

	@SuppressWarnings("unchecked")
	static List<String> names(LocationActivity loc) {
		ListView list = (ListView) loc.findViewById(R.id.addresses_list);
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			ret.add(String.valueOf(((Map<String, Object>) list.getAdapter().getItem(i)).get("address_name")));
		return ret;
	}

	static void pick(LocationActivity loc, String name) {
		waitFor(() -> names(loc).contains(name));
		// Selects the first row whose name matches, then the title button confirms it.
		shadowOf((ListView) loc.findViewById(R.id.addresses_list)).performItemClick(names(loc).indexOf(name));
		loc.findViewById(R.id.btn_title_right).performClick();
	}

	/** 苏州市 has 22 places in the stand-in's table: scrolling to the end of the first 20 loads the last 2. */
	static void scrollForTheLastTwo(LocationActivity loc) {
		ListView list = (ListView) loc.findViewById(R.id.addresses_list);
		// Index 19 is the last row of the first page. Idling the main looper lays the list out
		// before the idle scroll state is sent by hand, which asks for the next page.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 22 = 20 + 2, so the last place, at index 21, is 东山.
		waitFor(() -> names(loc).size() == 22);
		assertEquals("东山", names(loc).get(21));
	}

	/** Logs in a user with a saved address in 杭州市, which the server does not serve, and picks it on the origin's map. */
	static LocationActivity pickUnservedCity() throws Exception {
		loginByPassword("13900000002", "abc123");
		// Saves an address in 杭州市 for U1002, so the origin picker offers it among the saved
		// addresses.
		server("/user/orderuser/addUserAddress", "userId", "U1002", "address", "杭州市西湖", "city", "杭州市", "remark", "",
				"x", "120.1551", "y", "30.2741");
		// The order screen is not needed here, so a throwaway array receives it.
		LocationActivity loc = openOrigin(new OrderCarActivity[1], false);
		pick(loc, "杭州市西湖");
		return loc;
	}

	@Test
	public void devicePositionFirstThenTheGivenPoint() {
		login();
		OrderCarActivity[] order = new OrderCarActivity[1];
		// Cleared in finally, so the fixed position holds only while the picker opens and does not
		// reach later tests.
		System.setProperty("baidu.location", "31.2456,121.4969");
		LocationActivity[] opened = new LocationActivity[1];
		try {
			opened[0] = openOrigin(order, false);
			// Waits for the city label to follow the device position to 上海市.
			waitFor(() -> text(opened[0], R.id.select_city).equals("上海市"));
		} finally {
			System.clearProperty("baidu.location");
		}
		LocationActivity loc = opened[0];
		assertEquals("外滩", names(loc).get(0));
		BaiduMap map = ((MapView) loc.findViewById(R.id.bmapView)).getMap();
		assertEquals(31.2456, map.getMapStatus().target.latitude, 1e-9);
		// The last marker added must sit on the given point.
		assertEquals(121.4969, map.getMarkers().get(map.getMarkers().size() - 1).getPosition().longitude, 1e-9);
		loc.findViewById(R.id.btn_title_right).performClick();
		Intent result = shadowOf(loc).getResultIntent();
		// The result name joins the city and the place: 上海市 plus 外滩.
		assertEquals("上海市外滩", result.getStringExtra("name"));
		assertEquals("上海市", result.getStringExtra("city"));
		assertEquals(31.2456, result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(121.4969, result.getDoubleExtra("longitude", 0), 1e-9);
		back(order[0], loc);
		assertEquals("上海市外滩", text(order[0], R.id.tv_origin));

		// the destination opens at the start point (reverse geocoded), not at the device (back in 苏州市)
		order[0].findViewById(R.id.rl_destination).performClick();
		LocationActivity end = child(order[0], LocationActivity.class);
		waitFor(() -> names(end).size() > 0 && "外滩".equals(names(end).get(0)));
		assertEquals("上海市", text(end, R.id.select_city));
		// The destination's city label must not be clickable.
		assertFalse(end.findViewById(R.id.select_city).isClickable());
	}

	@Test
	public void keywordSearchSuggestsListsAndLoadsTheNextPageOnScroll() {
		login();
		LocationActivity loc = openOrigin(new OrderCarActivity[1], false);
		waitFor(() -> names(loc).contains("观前街"));
		AutoCompleteTextView search = (AutoCompleteTextView) loc.findViewById(R.id.search_position);
		search.requestFocus();
		shadowOf(loc).setCurrentFocus(search); // Robolectric's getCurrentFocus does not follow the focus
		search.setText("拙政");
		// For "拙政", the suggestion adapter must hold exactly one entry, 拙政园.
		waitFor(() -> search.getAdapter().getCount() == 1 && "拙政园".equals(search.getAdapter().getItem(0)));

		// 苏州市 has 22 places in the stand-in's table: a page of 20, then 2 more
		search.setText("苏州市");
		loc.findViewById(1).performClick(); // the search button added when the box takes the focus
		waitFor(() -> names(loc).size() == 20);
		assertEquals("观前街", names(loc).get(0));
		scrollForTheLastTwo(loc);
	}

	@Test
	public void savedAndHistoryAddressesAreOffered() throws Exception {
		loginByPassword("13900000002", "abc123");
		server("/user/orderuser/addUserAddress", "userId", "U1002", "address", "上海市人民广场", "city", "上海市", "remark", "公司",
				"x", "121.481", "y", "31.2371");
		// Places an order with the user's session from 南京市新街口 to 南京市夫子庙, so both show as history
		// addresses next to the saved 上海市人民广场.
		server("/order/pool/addOrderByJson", "sessionid", CarRentalApplication.getInstance().getUserInfo().getAsString("session"),
				"orderUserID", "U1002", "leaseType", "0", "cars", "[{'carType':'1','carNum':'1'}]",
				"beginLocation", "南京市新街口", "beginCity", "南京市", "x1", "118.7905", "y1", "32.0478",
				"endLocation", "南京市夫子庙", "endCity", "南京市", "x2", "118.7953", "y2", "32.0269");
		OrderCarActivity[] order = new OrderCarActivity[1];
		LocationActivity loc = openOrigin(order, false);
		waitFor(() -> names(loc).containsAll(java.util.Arrays.asList("上海市人民广场", "南京市新街口", "南京市夫子庙")));
		pick(loc, "南京市新街口");
		Intent result = shadowOf(loc).getResultIntent();
		assertEquals("南京市新街口", result.getStringExtra("name"));
		assertEquals("南京市", result.getStringExtra("city"));
		assertEquals(32.0478, result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(118.7905, result.getDoubleExtra("longitude", 0), 1e-9);
		back(order[0], loc);
		assertEquals("南京市新街口", text(order[0], R.id.tv_origin));
	}

	@Test
	public void aCityTheServerDoesNotServeIsRefusedInSameCityModeOnly() throws Exception {
		LocationActivity loc = pickUnservedCity();
		// In same-city mode the pick is refused with the toast, and the picker stays open.
		assertEquals(loc.getString(R.string.toast_invalid_city), ShadowToast.getTextOfLatestToast());
		assertFalse(loc.isFinishing());

		// In cross-city mode the same saved place is accepted and returns city 杭州市.
		LocationActivity cross = openOrigin(new OrderCarActivity[1], true);
		pick(cross, "杭州市西湖");
		assertTrue(cross.isFinishing());
		assertEquals("杭州市", shadowOf(cross).getResultIntent().getStringExtra("city"));
	}

	@Test
	public void theCityListOpenedOnAnUnservedCityTurnsWithTheDeviceAndThePickedCityIsListedPageByPage() throws Exception {
		LocationActivity loc = pickUnservedCity();
		// the city list opens on 杭州市, which it does not list, and is recreated when the device turns
		loc.findViewById(R.id.select_city).performClick();
		ActivityController<CityActivity> controller = Robolectric.buildActivity(CityActivity.class, nextStarted(loc)).setup();
		// recreate runs the city list through a configuration change, and it must still hold its 3
		// cities afterwards.
		controller.recreate();
		CityActivity city = controller.get();
		ListView cities = (ListView) city.findViewById(R.id.lv_selector);
		assertEquals(3, cities.getAdapter().getCount());
		// Row 0 is picked; the picker must then show 苏州市 and drop 杭州市西湖.
		shadowOf(cities).performItemClick(0);
		back(loc, city);

		// 苏州市's 22 places: a page of 20, then 2 more on scrolling to the end
		waitFor(() -> !names(loc).contains("杭州市西湖"));
		assertEquals("苏州市", text(loc, R.id.select_city));
		assertEquals(20, names(loc).size());
		scrollForTheLastTwo(loc);
	}
}
