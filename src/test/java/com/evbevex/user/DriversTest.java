/*
 * Tests the favourite-driver list and the blacklist, both reached through main menu item 2. Before
 * a list opens, keep resets the server's list for U1002 to the given driver ids, so the rows and
 * their order are known. openList walks from main to DriverManageActivity and then to the list,
 * starting each screen from the intent its parent asked for. openAndRemove opens a row's
 * DriverInfoActivity, removes the driver there and hands the result back to the list. ids then
 * reads the server's list to check what is left.
 */
package com.evbevex.user;

import static com.evbevex.user.MyOrdersTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import com.evbevex.AppTestBase;
import com.evbevex.widget.CircleImageView;

/** The favourite drivers and the blacklist of user U1002, from the main menu. */
public class DriversTest extends AppTestBase {
	private MainActivity main;

	@Before
	public void openMain() {
		loginByPassword(MyOrdersTest.PHONE2, "abc123");
		main = start(MainActivity.class);
		settle(); // the start-up sync shares the one waiting dialog with the lists
	}

	/** The driver ids on the server's list ("SaveDriver" or "BlackList"). */
	private static String ids(String list) throws Exception {
		// The array key depends on the list: "drivers" for SaveDriver, "blacks" otherwise. Ids are
		// joined with spaces and trimmed, so an empty list gives "".
		JSONArray now = server("/user/orderuser/get" + list + "?userId=U1002").getJSONArray(list.equals("SaveDriver") ? "drivers" : "blacks");
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < now.length(); i++)
			ids.append(now.getJSONObject(i).getString("driverId")).append(' ');
		return ids.toString().trim();
	}

	/** Leaves exactly these drivers on the server's list. */
	private static void keep(String list, String... drivers) throws Exception {
		// Cancels each id now listed, then sets each given one. On an empty list, split yields one
		// empty string, so one cancel is sent with an empty driverId.
		for (String d : ids(list).split(" "))
			server("/user/orderuser/cancel" + list + "?userId=U1002&driverId=" + d);
		for (String d : drivers)
			server("/user/orderuser/set" + list + "?userId=U1002&driverId=" + d);
	}

	/** Main menu item 2 (driver management), then one of its two lists. */
	private <T extends Activity> T openList(int entry, Class<T> cls) {
		ListView menu = (ListView) main.findViewById(R.id.main_menu_list_view);
		// Clicks position 2, passing a freshly built row view as the clicked view.
		menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
		DriverManageActivity manage = start(DriverManageActivity.class, nextStarted(main));
		manage.findViewById(entry).performClick();
		T list = start(cls, nextStarted(manage));
		settle();
		return list;
	}

	private static String rowName(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_driver_name)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens row i of the list, checks the driver's page, removes the driver there and lets the list reload. */
	private static void openAndRemove(Activity list, ListView lv, int i, String name, String car) {
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		DriverInfoActivity info = start(DriverInfoActivity.class, nextStarted(list));
		assertEquals(name, text(info, R.id.tv_driver_name));
		assertEquals("车牌号：" + car, text(info, R.id.tv_car_number));
		assertNotNull(((CircleImageView) info.findViewById(R.id.iv_driver_pic)).getDrawable());

		// The title's right button removes the driver; once the dialog has closed, the page must
		// be finishing.
		info.findViewById(R.id.btn_title_right).performClick();
		settle();
		assertTrue(info.isFinishing());
		// Delivers the info page's result code to the list under request code 1; settle then waits
		// for the reload it starts.
		shadowOf(list).callOnActivityResult(1, shadowOf(info).getResultCode(), null);
		settle();
	}

	@Test
	public void favouriteDriversAreListedOpenedAndRemoved() throws Exception {
		// DR03 and DR05 must show, in that order, as 孙涛 and 吴刚.
		keep("SaveDriver", "DR03", "DR05");
		FavoriteDriverActivity list = openList(R.id.tv_favorite_driver, FavoriteDriverActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_favorite_driver);
		assertEquals(2, lv.getCount());
		assertEquals("孙涛", rowName(lv, 0));
		assertEquals("吴刚", rowName(lv, 1));

		openAndRemove(list, lv, 0, "孙涛", "沪A·C2468");
		assertEquals("DR05", ids("SaveDriver"));
		assertEquals(1, lv.getCount());
		assertEquals("吴刚", rowName(lv, 0));
	}

	@Test
	public void noFavouriteDriversShowTheEmptyView() throws Exception {
		keep("SaveDriver");
		FavoriteDriverActivity list = openList(R.id.tv_favorite_driver, FavoriteDriverActivity.class);
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty_favorite).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listview_favorite_driver).getVisibility());
	}

	@Test
	public void blacklistedDriversAreListedOpenedAndRemoved() throws Exception {
		keep("BlackList", "DR06");
		BlackListActivity list = openList(R.id.tv_black_list, BlackListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.listview_black);
		assertEquals(1, lv.getCount());
		assertEquals("郑华", rowName(lv, 0));

		openAndRemove(list, lv, 0, "郑华", "苏E·F8642");
		// An empty server list gives "", and the empty view must then take the list's place.
		assertEquals("", ids("BlackList"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_empty_favorite).getVisibility());
	}
}
