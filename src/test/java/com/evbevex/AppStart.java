/*
 * Starts the app's launcher activity under Robolectric while a BackendServer runs and follows the
 * activities it starts. It then prints the class of the last one and the text, or bracketed hint,
 * of each shown TextView. main runs the test outside a test runner and exits 0 on success, 1
 * otherwise.
 */
package com.evbevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/** The host's part of the start: runs the manifest's LAUNCHER activity in Robolectric against the backend stand-in,
 *  follows the activities it starts and prints the text of the visible views of the screen it ends on. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start();
		try {
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = null;
			// Follows at most five activities and stops sooner when one starts nothing. The
			// activity variable keeps the last one built.
			for (int i = 0; i < 5 && intent != null; i++) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(cls, intent).setup().get();
				// About one second of draining the main looper, so posted work and server replies
				// are handled before the next started activity is read.
				for (int t = 0; t < 20; t++) {
					shadowOf(Looper.getMainLooper()).idle();
					Thread.sleep(50);
				}
				intent = shadowOf(activity).getNextStartedActivity();
			}
			System.out.println("Screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
		} finally {
			// Stops the server even when a step throws.
			server.stop();
		}
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getHint() != null) {
			System.out.println("  [" + ((TextView) view).getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
		}
	}
}
