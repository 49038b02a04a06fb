/*
 * Exercises the account-menu screens end to end against the backend server as user U1002. menu()
 * logs that user in, opens the main screen, taps one row of the account menu and starts the
 * activity that the tap requested. It keeps main and the opening intent in fields for tests that
 * return to them. Tests that change server data check both the screen and the server. The
 * name-and-sex test and the password test put the old values back in finally blocks, so later
 * tests can still log in.
 */
package com.evbevex.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import com.evbevex.AppTestBase;
import com.evbevex.db.DBHelper;

/** The account menu's screens, as user U1002 (whose name and password the tests put back). */
public class AccountTest extends AppTestBase {
	static final String PHONE2 = "13900000002";
	private MainActivity main;
	private Intent opened;

	/** Logs U1002 in, opens the main screen, taps item of the account menu and starts the screen it opens. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T menu(int item) {
		// The menu list lives in a MainMenuFragment nested in ContentFragment's child fragment
		// manager, so it is looked up there rather than on the activity.
		loginByPassword(PHONE2, "abc123");
		main = start(MainActivity.class);
		for (Fragment f : fragment(main, ContentFragment.class).getChildFragmentManager().getFragments())
			if (f instanceof MainMenuFragment)
				((ListView) f.getView().findViewById(R.id.main_menu_list_view)).performItemClick(null, item, item);
		opened = nextStarted(main);
		try {
			// The class named in the started intent is loaded by name and started with that same
			// intent, so its extras reach it as the system would pass them.
			return start((Class<T>) Class.forName(opened.getComponent().getClassName()), opened);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Asks the server directly, without the screens, for U1002's login reply; the tests read
	 * username, sex, sessionid and result from it.
	 */
	private static JSONObject login(String password) throws Exception {
		return server("/user/orderuser/loginByPassword", "phonenum", PHONE2, "password", password);
	}

	/**
	 * Earlier toasts are cleared first, so the returned text comes only from this click, or is
	 * null if the click raised none at once.
	 */
	private static String click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void personalDetailsSaveNameAndSexOnTheServerAndInTheUserRow() throws Exception {
		PersonalDetailsActivity details = menu(0);
		EditText name = (EditText) details.findViewById(R.id.personal_details_name_editor);
		assertEquals(login("abc123").getString("username"), name.getText().toString());
		// The current sex comes from the local user row and the opposite radio button is chosen;
		// with values 1 and 2, 3 - sex gives the other (1 becomes 2, 2 becomes 1).
		int sex = new DBHelper(details).getUserById("U1002").getAsInteger("sex");
		try {
			name.setText("李静文");
			details.findViewById(sex == 1 ? R.id.radio_btn_female : R.id.radio_btn_male).performClick();
			click(details, R.id.btn_title_right);
			waitFor(details::isFinishing);
			assertEquals(details.getString(R.string.toast_user_info_saved), waitForToast());
			ContentValues row = new DBHelper(details).getUserById("U1002");
			assertEquals("李静文", row.getAsString("real_name"));
			assertEquals(3 - sex, (int) row.getAsInteger("sex"));
			// opened again, the header shows the saved name too
			PersonalDetailsActivity again = start(PersonalDetailsActivity.class, opened);
			assertEquals("李静文", ((TextView) again.findViewById(R.id.personal_details_name)).getText().toString());
			JSONObject user = login("abc123");
			assertEquals("李静文", user.getString("username"));
			assertEquals(3 - sex, user.getInt("sex"));
		} finally {
			// Puts the name and the original sex back on the server with a fresh session, whether
			// or not the assertions passed.
			server("/user/orderuser/changeUserInfo", "sessionid", login("abc123").getString("sessionid"), "UserID", "U1002",
					"name", "李静", "sex", "" + sex);
		}
	}

	/** Stand-in for the media store: a scanned file keeps its file Uri; a picture Uri names a file of the cache dir. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Answers any call, whatever the method name, by wrapping the given path as a file Uri
		 * under EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			// The projection must name one column, because the row holds a single value: the path
			// of the cache-dir file named by the Uri's last segment, so …/g.jpg maps to the cache
			// dir's g.jpg.
			c.addRow(new Object[] {new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment()).getPath()});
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

	private static File picture(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a real 400 by 300 JPEG, so the screen gets decodable picture data.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Takes the portrait with the camera, then picks one from the gallery: each is shown and kept for the next visit. */
	@Test
	public void portraitFromTheCameraOrTheGalleryIsShownAndKept() throws Exception {
		PersonalDetailsActivity details = menu(0);
		// Registers an activity for ACTION_IMAGE_CAPTURE, so the take-photo intent resolves to a
		// handler.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Capture";
		shadowOf(details.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		// Binds Media under the media store authority, so it answers both the capture and the
		// gallery Uri.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ImageView portrait = (ImageView) details.findViewById(R.id.personal_details_portrait);
		File kept = new File(details.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "portrait.jpg");
		for (int button : new int[] {R.id.btn_take_photo, R.id.btn_select_photo}) {
			// The kept portrait is deleted first, so each pass proves that this choice wrote it
			// and not the one before.
			kept.delete();
			details.findViewById(R.id.personal_details_upload_portrait).performClick();
			PopupWindow selector = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(selector.isShowing());
			selector.getContentView().findViewById(button).performClick();
			assertFalse(selector.isShowing());
			Intent pick = nextStarted(details);
			File taken = null;
			if (button == R.id.btn_take_photo) {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
				// Acts as the camera: it writes a picture to the path the screen asked for in
				// EXTRA_OUTPUT and returns RESULT_OK with no data; the screen must then remove
				// that file.
				taken = picture(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
				shadowOf(details).receiveResult(pick, Activity.RESULT_OK, null);
				assertFalse(taken.exists());
			} else {
				assertEquals(Intent.ACTION_PICK, pick.getAction());
				picture(new File(details.getCacheDir(), "g.jpg"));
				// The Uri's last segment, g.jpg, is what Media.query turns back into the cache-dir
				// file written just before.
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("g.jpg").build();
				shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			}
			Bitmap shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
			// Equal widths show the picture was fitted to the view, and the kept file must exist
			// for the next visit.
			assertEquals(portrait.getWidth(), shown.getWidth());
			assertTrue(kept.exists());
		}
		// A fresh screen, started without the menu's intent, must load the kept file and show it
		// at the same width.
		PersonalDetailsActivity again = start(PersonalDetailsActivity.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.personal_details_portrait)).getDrawable()).getBitmap();
		assertEquals(portrait.getWidth(), shown.getWidth());
	}

	/** A picked file that is no picture leaves the screen open and keeps no portrait. */
	@Test
	public void aPickedFileThatIsNoPictureKeepsNoPortrait() throws Exception {
		// the decoder answers null for data that is no image, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		PersonalDetailsActivity details = menu(0);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		File kept = new File(details.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "portrait.jpg");
		kept.delete();
		details.findViewById(R.id.personal_details_upload_portrait).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_select_photo).performClick();
		Intent pick = nextStarted(details);
		try (FileOutputStream out = new FileOutputStream(new File(details.getCacheDir(), "notes.txt"))) {
			out.write("no picture".getBytes("UTF-8"));
		}
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("notes.txt").build();
		// notes.txt decodes to null, so the screen must stay open and write no portrait file.
		shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		assertFalse(details.isFinishing());
		assertFalse(kept.exists());
	}

	@Test
	public void changePasswordWithTheSmsCode() throws Exception {
		PersonalDetailsActivity details = menu(0);
		details.findViewById(R.id.rl_reset_password).performClick();
		Intent next = nextStarted(details);
		PersonalNewPWActivity reset = start(PersonalNewPWActivity.class, next);
		// Asking for the code makes the server create one, and server.smsCode reads it back so the
		// test can type it.
		click(reset, R.id.btn_get_authcode);
		assertEquals(reset.getString(R.string.hint_sms_code_sent), waitForToast());
		((EditText) reset.findViewById(R.id.et_verify_code)).setText(server.smsCode(PHONE2));
		((EditText) reset.findViewById(R.id.et_new_password)).setText("new789");
		((EditText) reset.findViewById(R.id.et_verify_password)).setText("new789");
		try {
			click(reset, R.id.btn_tijiao);
			waitFor(reset::isFinishing);
			assertEquals(reset.getString(R.string.toast_finished_reset_pw), waitForToast());
			assertEquals(1, login("new789").getInt("result"));
			assertEquals(-1, login("abc123").getInt("result"));
		} finally {
			// abc123 is put back only if the new password took; optString gives an empty string
			// when login with new789 failed, and then the old password still holds.
			String session = login("new789").optString("sessionid");
			if (!session.isEmpty()) {
				server("/user/orderuser/resetPasswordCheck", "phoneNum", PHONE2, "sessionid", session);
				server("/user/orderuser/resetPassword", "phoneNum", PHONE2, "sessionid", session,
						"checkword", server.smsCode(PHONE2), "Password", "abc123");
			}
		}
	}

	@Test
	public void passwordsThatDifferOrAreShorterThanSixAreRefused() {
		// Started directly with a dummy session extra, since each case here must be refused on the
		// screen before any request.
		PersonalNewPWActivity reset = start(PersonalNewPWActivity.class,
				new Intent().putExtra("mobile", PHONE2).putExtra("session", "none"));
		((EditText) reset.findViewById(R.id.et_verify_code)).setText("123456");
		// Four characters fall short of six; seven characters with the last two swapped fail the
		// match check.
		String[][] cases = {{"ab12", "ab12", reset.getString(R.string.text_hint_input_password)},
				{"abc1234", "abc1243", reset.getString(R.string.toast_password_verify_failed)}};
		for (String[] c : cases) {
			((EditText) reset.findViewById(R.id.et_new_password)).setText(c[0]);
			((EditText) reset.findViewById(R.id.et_verify_password)).setText(c[1]);
			assertEquals(c[2], click(reset, R.id.btn_tijiao));
			assertFalse(reset.isFinishing());
		}
	}

	@Test
	public void habitTilesLoadToggleByTapAndAreSaved() throws Exception {
		// The first habit's State on the server (0 or 1) is read before the screen opens, so the
		// toggle can be checked against it.
		int before = server("/user/orderuser/getUserFond", "userId", "U1002").getJSONObject("fond").getJSONArray("fond")
				.getJSONObject(0).getInt("State");
		UseCarHabitActivity habits = menu(1);
		GridView grid = (GridView) habits.findViewById(R.id.gridView_habit);
		// The grid fills from the server asynchronously, and six tiles show the load is done.
		waitFor(() -> grid.getChildCount() == 6);
		View tile = grid.getChildAt(0);
		assertEquals(before == 1, ((CheckBox) tile.findViewById(R.id.ckBox_habit)).isChecked());
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		// A down and up pair at the tile's centre goes through dispatchTouchEvent, as a real tap
		// reaches the grid, rather than through performItemClick.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			long t = SystemClock.uptimeMillis();
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		// Idling for a second lets any delayed tap handling run before the checkbox is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(before == 0, ((CheckBox) grid.getChildAt(0).findViewById(R.id.ckBox_habit)).isChecked());
		click(habits, R.id.btn_title_right);
		waitFor(habits::isFinishing);
		// After saving, the server's State must be flipped: 1 - before turns 0 into 1 and 1 into
		// 0.
		assertEquals(1 - before, server("/user/orderuser/getUserFond", "userId", "U1002").getJSONObject("fond")
				.getJSONArray("fond").getJSONObject(0).getInt("State"));
	}

	@Test
	public void suggestionIsSentAndAcknowledgedButBlankIsRefused() {
		SuggestionActivity suggestion = menu(3);
		EditText text = (EditText) suggestion.findViewById(R.id.et_suggestion);
		// Whitespace alone counts as blank, so the text is refused with a toast and the screen
		// stays open.
		text.setText("  \n ");
		assertEquals(suggestion.getString(R.string.text_content_empty), click(suggestion, R.id.btn_title_right));
		assertFalse(suggestion.isFinishing());
		text.setText("司机很准时");
		click(suggestion, R.id.btn_title_right);
		waitFor(suggestion::isFinishing);
		assertEquals(suggestion.getString(R.string.text_submit_success), waitForToast());
	}

	@Test
	public void contactUsCallsAndMails() {
		ContactUsActivity contact = menu(4);
		contact.findViewById(R.id.tv_call).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01234567890", call.getDataString());
		contact.findViewById(R.id.tv_email).performClick();
		Intent mail = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:contact@carhire.example", mail.getDataString());
	}

	@Test
	public void userAgreementLoadsThePageAndBackReturns() {
		WebViewActivity page = menu(5);
		WebView web = (WebView) page.findViewById(R.id.wv_content);
		assertEquals("http://www.rental-portal.example/agreement.html", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.btn_title_left).performClick();
		assertTrue(page.isFinishing());
		// Hands the page's result back to main, as the system would after the page finishes; main
		// must stay open.
		shadowOf(main).receiveResult(opened, shadowOf(page).getResultCode(), null);
		assertFalse(main.isFinishing());
	}
}
