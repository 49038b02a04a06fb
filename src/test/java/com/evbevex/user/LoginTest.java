/*
 * Tests both pages of LoginActivity, the SMS-code page and the password page, which share one
 * ViewPager switched by the mode link. A successful login must start SplashActivity and store the
 * user through DBHelper, and loggedIn reads that user back. A refused login leaves the stored user
 * without an id. One test installs a process-wide ResponseCache only to watch the login request's
 * method and address.
 */
package com.evbevex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.evbevex.AppTestBase;
import com.evbevex.db.DBHelper;

public class LoginTest extends AppTestBase {
	/**
	 * The mobile number of user U1002 on the test server.
	 */
	private static final String PHONE2 = "13900000002";

	/**
	 * Fills both fields of the given page; on the SMS page, the et_password field takes the code.
	 */
	private static void type(View page, String phone, String secret) {
		((EditText) page.findViewById(R.id.et_mobile)).setText(phone);
		((EditText) page.findViewById(R.id.et_password)).setText(secret);
	}

	private static ContentValues loggedIn() {
		return new DBHelper(RuntimeEnvironment.getApplication()).getLoginedUser();
	}

	@Test
	public void smsCodeLoginStoresTheUserAndOpensTheStartPage() {
		LoginActivity login = start(LoginActivity.class);
		View page = fragment(login, LoginMobileFragment.class).getView();
		Button getCode = (Button) page.findViewById(R.id.btn_get_authcode);
		// a number with spaces is refused, and no countdown locks the button
		type(page, "138 0000 0000", "");
		getCode.performClick();
		assertEquals(login.getString(R.string.toast_wrong_phone_num), waitForToast());
		// Advances the main looper by one second. Had a countdown started, the button's label
		// would have changed, so it must still read the get-code text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(login.getString(R.string.text_get_authcode), getCode.getText().toString());

		// Clears the refusal toast, so the next wait reads only the sent-code toast.
		ShadowToast.reset();
		type(page, PHONE2, "");
		getCode.performClick();
		assertEquals(login.getString(R.string.hint_sms_code_sent), waitForToast());
		// Reads the code the test server issued to this number, which is then typed in as the
		// secret.
		String code = server.smsCode(PHONE2);
		assertNotNull(code);

		type(page, PHONE2, code);
		page.findViewById(R.id.btn_login).performClick();
		Intent next = nextStarted(login);
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		// The splash intent must carry the logged-in user's id.
		assertEquals("U1002", next.getStringExtra("user_id"));
		assertTrue(login.isFinishing());
		ContentValues user = loggedIn();
		assertEquals("U1002", user.getAsString("id"));
		assertEquals(PHONE2, user.getAsString("mobile"));
		assertEquals("D02", user.getAsString("company_id"));
	}

	@Test
	public void aWrongSmsCodeShowsTheServersMessage() {
		LoginActivity login = start(LoginActivity.class);
		View page = fragment(login, LoginMobileFragment.class).getView();
		type(page, PHONE2, "wrong");
		page.findViewById(R.id.btn_login).performClick();
		assertEquals("验证码错误", waitForToast());
		// getLoginedUser gives no id when nobody is stored, so a null here means nothing was
		// saved.
		assertNull(loggedIn().getAsString("id"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void passwordLoginStoresTheUserAndOpensTheStartPage() {
		Intent next = loginByPassword(PHONE2, "abc123");
		assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
		ContentValues user = loggedIn();
		assertEquals("U1002", user.getAsString("id"));
		// A non-empty session must be stored along with the user.
		assertTrue(user.getAsString("session").length() > 0);
		assertEquals("U1002", CarRentalApplication.getInstance().getUserID());
	}

	@Test
	public void passwordLoginSendsThePasswordInAPostBodyNotInTheAddress() {
		// a response cache is asked about each request, with its method and address, before it is sent
		final List<String> sent = new CopyOnWriteArrayList<String>();
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				// Records only login requests, as method plus URI. Returning null sends every
				// request on unchanged, and put stores nothing.
				if (uri.getPath().endsWith("/loginByPassword")) sent.add(method + " " + uri);
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection conn) {
				return null;
			}
		});
		try {
			loginByPassword(PHONE2, "abc123");
		} finally {
			// Removed in finally so the process-wide cache cannot reach later tests, even when the
			// login throws.
			ResponseCache.setDefault(null);
		}
		assertEquals(1, sent.size());
		// Exactly one login request must go out; it must be a POST, and its URI must not contain
		// the password.
		assertTrue(sent.get(0), sent.get(0).startsWith("POST ") && !sent.get(0).contains("abc123"));
		assertEquals("U1002", loggedIn().getAsString("id"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		LoginActivity login = start(LoginActivity.class);
		View page = fragment(login, LoginPasswordFragment.class).getView();
		type(page, PHONE2, "nope");
		page.findViewById(R.id.btn_login).performClick();
		assertEquals("密码错误", waitForToast());
		assertNull(loggedIn().getAsString("id"));
	}

	@Test
	public void theModeLinkSwitchesPageAndLabel() {
		LoginActivity login = start(LoginActivity.class);
		// Page 0 is the SMS page and page 1 the password page; the link always shows the label of
		// the other mode.
		ViewPager pager = (ViewPager) login.findViewById(R.id.fl_login_info);
		TextView link = (TextView) login.findViewById(R.id.tv_login_mode);
		assertEquals(login.getString(R.string.text_login_pw), link.getText().toString());
		link.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(login.getString(R.string.text_login_mobile), link.getText().toString());
		link.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(login.getString(R.string.text_login_pw), link.getText().toString());
	}
}
