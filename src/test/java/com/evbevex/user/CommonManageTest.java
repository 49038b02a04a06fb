/*
 * Exercises the main screen's common-manage tab against the test server for user U1002. The helper
 * open must run first, because it sets main and list, and row, rowOf and swipeDelete read both.
 * Tests seed records with server calls where they need them. They start the add, edit, map and
 * pick screens by hand from the intents their parents asked for. They feed each screen's result
 * back with receiveResult. saved and eventId then check the server's records by eventid, while row
 * checks what the list shows.
 */
package com.evbevex.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.evbevex.AppTestBase;
import com.evbevex.db.DBHelper;
import com.evbevex.location.LocationActivity;

/** The saved addresses and contacts of the main screen's tab "common manage" (user U1002). */
public class CommonManageTest extends AppTestBase {
	/**
	 * Incremented before each use and appended to remarks and names, so that a lookup by that
	 * text, in the list or on the server, finds the record this test made rather than an earlier
	 * one.
	 */
	private static int sSeq;
	private MainActivity main;
	private ListView list;

	/** Logs U1002 in and opens the tab, on its contacts radio if asked; waits for the list. */
	private void open(boolean contacts) {
		loginByPassword("13900000002", "abc123");
		main = start(MainActivity.class);
		settle(); // the start-up sync shares the one waiting dialog with the tab
		main.findViewById(R.id.ll_common_manage).performClick();
		// The list is assigned inside the wait because it exists only once the tab has been
		// inflated; the wait repeats until findViewById stops returning null.
		waitFor(() -> (list = (ListView) main.findViewById(R.id.listView_common_manage)) != null);
		// The contacts radio switches what the list shows, so the second settle waits for that
		// load's dialog as well.
		if (contacts)
			main.findViewById(R.id.radio_contacts).performClick();
		settle();
	}

	/**
	 * Done when there is no latest dialog or it is hidden, which the tests take as the end of a
	 * load run behind the shared waiting dialog.
	 */
	static void settle() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits for the row whose first line reads text; returns its position. */
	private int rowOf(String text) {
		// Polls because the adapter fills asynchronously, then calls row once more to return the
		// position it found.
		waitFor(() -> row(text) >= 0);
		return row(text);
	}

	/** The list position whose first line reads text, or -1. */
	private int row(String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Builds each row with no recycled view, so rows off screen are checked too. The text
			// must match in full, so "家3" does not match a row reading "家31".
			View v = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) v.findViewById(R.id.tv_text1)).getText().toString()))
				return i;
		}
		return -1;
	}

	/**
	 * Fetches the whole getUser{kind} list and reads the array under the lower-cased kind, e.g.
	 * "Address" gives "address". Returns the record with that eventid, or null once it is gone,
	 * which swipeDelete asserts.
	 */
	private JSONObject saved(String kind, String eventId) throws Exception {
		JSONArray all = server("/user/orderuser/getUser" + kind, "userId", "U1002").getJSONArray(kind.toLowerCase());
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("eventid").equals(eventId))
				return all.getJSONObject(i);
		return null;
	}

	/**
	 * Uses the same fetch, but returns the eventid of the first record whose field key equals
	 * value, or null; sSeq keeps the value unique.
	 */
	private String eventId(String kind, String key, String value) throws Exception {
		JSONArray all = server("/user/orderuser/getUser" + kind, "userId", "U1002").getJSONArray(kind.toLowerCase());
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString(key).equals(value))
				return all.getJSONObject(i).getString("eventid");
		return null;
	}

	@Test
	public void addAddressWithAPlaceFromTheMap() throws Exception {
		open(false);
		// The city table fills asynchronously; the map is opened only after it has rows.
		waitFor(() -> !new DBHelper(main).getAllCities().isEmpty());
		main.findViewById(R.id.btn_title_right).performClick();
		// nextStarted takes the intent main asked to start; the test creates the activity from it
		// itself and later hands its result back by hand.
		Intent addIntent = nextStarted(main);
		AddContactOrAddressActivity add = start(AddContactOrAddressActivity.class, addIntent);
		String remark = "家" + (++sSeq);
		((EditText) add.findViewById(R.id.et_addName)).setText(remark);
		add.findViewById(R.id.ll_map).performClick();
		Intent mapIntent = nextStarted(add);
		LocationActivity map = start(LocationActivity.class, mapIntent);
		waitFor(() -> ((ListView) map.findViewById(R.id.addresses_list)).getCount() > 0);
		map.findViewById(R.id.btn_title_right).performClick();
		// The title's right button confirms the place and finishes the map, whose result carries
		// the name, longitude and latitude extras.
		assertTrue(map.isFinishing());
		Intent place = shadowOf(map).getResultIntent();
		// Returns the map's result to the add screen as if the map had closed, which must fill its
		// address field with the place name.
		shadowOf(add).receiveResult(mapIntent, Activity.RESULT_OK, place);
		assertEquals(place.getStringExtra("name"), ((TextView) add.findViewById(R.id.et_address)).getText().toString());
		add.findViewById(R.id.btn_title_right).performClick();
		waitFor(add::isFinishing);
		assertEquals(add.getString(R.string.msg_add_success), waitForToast());
		// Passes the add screen's result code on to main; the reload that follows is what the next
		// wait observes.
		shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		waitFor(() -> row(remark) >= 0);
		JSONObject a = saved("Address", eventId("Address", "remark", remark));
		assertEquals(place.getStringExtra("name"), a.getString("address"));
		// The server keeps longitude as x and latitude as y; the 1e-9 tolerance allows only
		// floating-point noise.
		assertEquals(place.getDoubleExtra("longitude", 0), a.getDouble("x"), 1e-9);
		assertEquals(place.getDoubleExtra("latitude", 0), a.getDouble("y"), 1e-9);
	}

	@Test
	public void editAddressSendsOnTheFirstTapWithItsPoint() throws Exception {
		String remark = "公司" + (++sSeq);
		// Seeds the address with the point 120.62, 31.31 before the tab opens, so it arrives in
		// the first list load.
		server("/user/orderuser/addUserAddress", "userId", "U1002", "remark", remark, "address", "苏州市观前街",
				"city", "苏州市", "x", "120.62", "y", "31.31");
		String id = eventId("Address", "remark", remark);
		open(false);
		int pos = rowOf(remark);
		list.performItemClick(null, pos, pos);
		Intent editIntent = nextStarted(main);
		eidtContactOrAddressActivity edit = start(eidtContactOrAddressActivity.class, editIntent);
		assertEquals("苏州市观前街", ((TextView) edit.findViewById(R.id.et_address)).getText().toString());
		((EditText) edit.findViewById(R.id.et_addName)).setText(remark + "新");
		// One tap must save. Only the remark changed, yet the record must keep x 120.62 and y
		// 31.31.
		edit.findViewById(R.id.btn_title_right).performClick();
		waitFor(edit::isFinishing);
		assertEquals(edit.getString(R.string.msg_eidt_success), waitForToast());
		JSONObject a = saved("Address", id);
		assertEquals(remark + "新", a.getString("remark"));
		assertEquals(120.62, a.getDouble("x"), 1e-9);
		assertEquals(31.31, a.getDouble("y"), 1e-9);
		shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		// After the reload, the renamed row must be back at the same position.
		waitFor(() -> row(remark + "新") == pos);
	}

	/**
	 * Sends one synthetic event, with the current uptime as both its down time and its event time,
	 * through normal dispatch, and recycles it afterwards.
	 */
	private void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Slides the row left, taps its delete action and the sheet's delete; the row goes, on the server too. */
	private void swipeDelete(String kind, String text, String id) throws Exception {
		int pos = rowOf(text);
		list.setSelection(pos);
		// getChildAt counts only visible children, so the list position is offset by the first
		// visible one.
		waitFor(() -> list.getChildAt(pos - list.getFirstVisiblePosition()) != null);
		View r = list.getChildAt(pos - list.getFirstVisiblePosition());
		// The drag runs along the row's vertical centre. With a width of 480, it goes down at 470,
		// moves in 20-pixel steps to 230, and lifts at 240.
		float y = r.getTop() + r.getHeight() / 2f, w = list.getWidth();
		touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
		for (int dx = 20; dx <= w / 2; dx += 20)
			touch(list, MotionEvent.ACTION_MOVE, w - 10 - dx, y);
		touch(list, MotionEvent.ACTION_UP, w / 2, y);
		int action = r.findViewById(R.id.delete_action).getWidth();
		assertTrue(action > 0);
		// After the lift, the row must rest opened by exactly the width of its delete action,
		// shown by its horizontal scroll.
		assertEquals(action, r.getScrollX());
		// Taps the middle of the revealed action at the row's right edge; an action 120 wide on a
		// width of 480 is tapped at x 420.
		touch(list, MotionEvent.ACTION_DOWN, w - action / 2, y);
		touch(list, MotionEvent.ACTION_UP, w - action / 2, y);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		waitFor(() -> row(text) < 0);
		assertNull(saved(kind, id));
	}

	@Test
	public void swipeDeletesAnAddressAndAContact() throws Exception {
		String remark = "删" + (++sSeq), name = "删除人" + sSeq;
		server("/user/orderuser/addUserAddress", "userId", "U1002", "remark", remark, "address", "苏州站",
				"city", "苏州市", "x", "120.61", "y", "31.33");
		server("/user/orderuser/addUserContact", "userId", "U1002", "name", name, "phone", "13700000001", "gender", "1");
		open(false);
		swipeDelete("Address", remark, eventId("Address", "remark", remark));
		// The radio reloads the list as contacts; settle waits for that load before the second
		// swipe.
		main.findViewById(R.id.radio_contacts).performClick();
		settle();
		swipeDelete("Contact", name, eventId("Contact", "name", name));
	}

	@Test
	public void addContactRefusesAWrongPhoneNumber() throws Exception {
		open(true);
		main.findViewById(R.id.btn_title_right).performClick();
		Intent addIntent = nextStarted(main);
		// In contacts mode the add screen is opened with page 1; 0 is the default when the extra
		// is absent.
		assertEquals(1, addIntent.getIntExtra("page", 0));
		AddContactOrAddressActivity add = start(AddContactOrAddressActivity.class, addIntent);
		String name = "王" + (++sSeq);
		((EditText) add.findViewById(R.id.et_contactName)).setText(name);
		// Ten digits, fifteen digits, and eleven digits with dashes: each must be refused with the
		// toast, and the screen must stay open.
		for (String wrong : new String[] {"1391234567", "139123456789012", "139-1234-5678"}) {
			((EditText) add.findViewById(R.id.et_contact_phone)).setText(wrong);
			// Clears earlier toasts, so the assertion reads only the toast from this tap.
			ShadowToast.reset();
			add.findViewById(R.id.btn_title_right).performClick();
			assertEquals(add.getString(R.string.toast_wrong_phone_num), ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
		}
		((EditText) add.findViewById(R.id.et_contact_phone)).setText("13912345678");
		add.findViewById(R.id.btn_title_right).performClick();
		waitFor(add::isFinishing);
		assertEquals("13912345678", saved("Contact", eventId("Contact", "name", name)).getString("phone"));
		shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		waitFor(() -> row(name) >= 0);
	}

	/** Stand-in for the phone book: contact 7 with a home, a mobile and a work number. */
	public static class PhoneBook extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Any path under /data/phones gets the three numbers; every other query gets the single
		 * contact 赵六 with id 7. The projection, selection and order are ignored.
		 */
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
			if (uri.getPath().startsWith("/data/phones")) {
				MatrixCursor c = new MatrixCursor(new String[] {Phone.NUMBER, Phone.TYPE});
				c.addRow(new Object[] {"051266668888", Phone.TYPE_HOME});
				c.addRow(new Object[] {"13711112222", Phone.TYPE_MOBILE});
				c.addRow(new Object[] {"13733334444", Phone.TYPE_WORK});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, ContactsContract.Contacts._ID});
			c.addRow(new Object[] {"赵六", "7"});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void editContactFromThePhoneBook() throws Exception {
		String name = "联系人" + (++sSeq);
		server("/user/orderuser/addUserContact", "userId", "U1002", "name", name, "phone", "13700000002", "gender", "1");
		String id = eventId("Contact", "name", name);
		open(true);
		int pos = rowOf(name);
		list.performItemClick(null, pos, pos);
		Intent editIntent = nextStarted(main);
		eidtContactOrAddressActivity edit = start(eidtContactOrAddressActivity.class, editIntent);
		assertEquals("13700000002", ((TextView) edit.findViewById(R.id.et_contact_phone)).getText().toString());
		// Registered under the contacts authority before the pick, so the edit screen's queries on
		// the picked contact reach PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		edit.findViewById(R.id.ll_contacts).performClick();
		Intent pick = nextStarted(edit);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with its own data URI plus "/7", i.e. contact 7.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
		edit.findViewById(R.id.btn_title_right).performClick();
		waitFor(edit::isFinishing);
		JSONObject c = saved("Contact", id);
		assertEquals("赵六", c.getString("name"));
		// Of the home, mobile and work numbers, only the mobile one, 13711112222, must be saved.
		assertEquals("13711112222", c.getString("phone"));
		shadowOf(main).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		waitFor(() -> row("赵六") == pos);
	}
}
