package com.evbevex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.evbevex.user.LoginActivity;
import com.evbevex.user.LoginPasswordFragment;
import com.evbevex.user.R;

import stubserver.BackendServer;

/** Runs the app in Robolectric against the backend stand-in, which starts once for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The server field is static and only started when null, so the backend starts once per
		// run even though each subclass runs this @BeforeClass.
		if (server == null) server = BackendServer.start();
	}

	/** Calls the backend stand-in directly: the path (with its query, if any) and more keys and values to encode. */
	public static JSONObject server(String path, String... keyValues) throws Exception {
		StringBuilder q = new StringBuilder(path);
		// Takes keyValues in pairs. An odd count throws ArrayIndexOutOfBoundsException at the last
		// key.
		for (int i = 0; i < keyValues.length; i += 2)
			q.append(q.indexOf("?") < 0 ? '?' : '&').append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		// The host comes from the evbevex.host system property, and the built path is appended to
		// it as is.
		try (InputStream in = new URL(System.getProperty("evbevex.host") + q).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** Idles the main looper until the condition holds (work on other threads posts back to it). */
	public static void waitFor(Callable<Boolean> condition) {
		// The 10 s limit is checked only between calls, so a condition that itself blocks is not
		// cut off.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				// fail throws AssertionError, which is an Error and not an Exception, so it passes
				// through the catch below unwrapped.
				if (System.currentTimeMillis() > end) fail("timed out waiting");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions from the condition or the sleep become test failures.
			throw new AssertionError(e);
		}
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Idling runs the work the activity posted during setup before the caller sees it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(final Activity activity) {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so the lambda keeps the one it saw. A second
		// call would not return it again.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	public static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	public static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
		}
		// fail always throws. The return only satisfies the compiler.
		fail("no " + cls.getSimpleName());
		return null;
	}

	/** Logs in through the password page of the login screen; returns the intent it starts. */
	public static Intent loginByPassword(String phone, String password) {
		LoginActivity login = start(LoginActivity.class);
		View page = fragment(login, LoginPasswordFragment.class).getView();
		((EditText) page.findViewById(R.id.et_mobile)).setText(phone);
		((EditText) page.findViewById(R.id.et_password)).setText(password);
		page.findViewById(R.id.btn_login).performClick();
		Intent next = nextStarted(login);
		assertNotNull(next);
		return next;
	}

	/** Logs the standard user in, as the login screen does. */
	public static Intent login() {
		return loginByPassword(PHONE, PASSWORD);
	}
}
