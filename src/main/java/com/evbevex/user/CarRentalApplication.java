package com.evbevex.user;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evbevex.db.DBHelper;

import java.io.File;

/**
 * The application: knows the logged-in user and the update file downloaded in this run.
 */
public class CarRentalApplication extends Application {

	/**
	 * what of the download handler's message that CarrentalService sends when the update file is
	 * complete; obj is that java.io.File. Other messages are ignored.
	 */
	public static final int MSG_DOWNLOAD_FINISHED = 1;

	private static CarRentalApplication sInstance;

	private String mUserID;
	private File mDownloadedFile;
	private Handler mDownloadHandler;

	public static CarRentalApplication getInstance() {
		return sInstance;
	}

	/**
	 * A new bundle for the extras of a screen the main page opens.
	 */
	public static Bundle getBundleInfo() {
		return new Bundle();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Created in onCreate on the main thread, so the handler runs on the main looper and
		// installUpdate starts its activity from there.
		mDownloadHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_DOWNLOAD_FINISHED) {
					// Kept so that checkDownloadedFile can offer the install again later in this
					// run.
					mDownloadedFile = (File) msg.obj;
					installUpdate();
				}
			}
		};
		initLocal();
	}

	/**
	 * When no login has set the user (the process was restarted), the user still logged in in the
	 * local database becomes the current one.
	 */
	public void initLocal() {
		if (mUserID == null) {
			// getAsString gives null when the row has no "id", so mUserID stays null and the next
			// call reads the database again.
			mUserID = new DBHelper(this).getLoginedUser().getAsString("id");
		}
	}

	public String getUserID() {
		return mUserID;
	}

	public void setUserID(String userId) {
		mUserID = userId;
	}

	/**
	 * The local row of the current user (keys of DBHelper.getUserById); empty, never null, when
	 * there is none.
	 */
	public ContentValues getUserInfo() {
		return mUserID == null ? new ContentValues() : new DBHelper(this).getUserById(mUserID);
	}

	/**
	 * The main-thread handler that CarrentalService reports a finished download to.
	 */
	public Handler getDownloadHandler() {
		return mDownloadHandler;
	}

	/**
	 * True when the update file was downloaded in this run and is still there. The callers then
	 * show no update dialog, so the install is offered here again.
	 */
	public boolean checkDownloadedFile() {
		if (mDownloadedFile == null || !mDownloadedFile.exists()) {
			return false;
		}
		installUpdate();
		return true;
	}

	private void installUpdate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mDownloadedFile), "application/vnd.android.package-archive");
		// The install screen is started from the application, not from an activity, so it needs a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
