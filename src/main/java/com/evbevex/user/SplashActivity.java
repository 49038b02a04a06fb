package com.evbevex.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evbevex.db.DBHelper;

/**
 * 启动页：登录后（extra "user_id"）或已有登录用户时进入主界面，否则进入登录界面。
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// The logins pass the id they just stored; a cold start takes the row still marked as
		// logged in.
		String userId = getIntent().getStringExtra("user_id");
		if (userId == null) {
			userId = new DBHelper(this).getLoginedUser().getAsString("id");
		}

		Intent intent;
		if (userId == null) {
			intent = new Intent(this, LoginActivity.class);
		} else {
			// The user is set before MainActivity starts, so the application uses this id rather
			// than the one initLocal read.
			CarRentalApplication.getInstance().setUserID(userId);
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		// Finished, so that back from the main or login screen does not return here.
		finish();
	}
}
