/*
 * Starts the splash launcher and checks which activity it opens next: login when nobody is logged
 * in, main when someone is, in which case the app's user id must be filled in again.
 */
package com.evbevex.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evbevex.AppTestBase;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void withNobodyLoggedInTheLauncherOpensLogin() {
		SplashActivity splash = start(SplashActivity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void withALoggedInUserTheLauncherOpensMain() {
		login();
		// a cold start: the user id comes from the logged-in row
		CarRentalApplication.getInstance().setUserID(null);
		SplashActivity splash = start(SplashActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// Passes only if starting the splash restored the id cleared above.
		assertEquals("U1001", CarRentalApplication.getInstance().getUserID());
	}
}
