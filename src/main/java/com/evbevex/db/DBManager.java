package com.evbevex.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evbevex.user.CarRentalApplication;

/**
 * Holds the app's one database connection. Each openDatabase() is matched by a closeDatabase();
 * the connection opens with the first borrower and closes when the last one hands it back.
 */
public class DBManager {

	private static DBManager sInstance;

	private SQLiteOpenHelper mHelper;
	private Object mApplication;
	private SQLiteDatabase mDatabase;
	/**
	 * Number of borrowers holding the connection; it is open exactly while this is above zero.
	 */
	private int mOpenCounter;

	private DBManager(SQLiteOpenHelper helper) {
		mHelper = helper;
		// The application at creation time; initInstance compares it to tell a new process from
		// the running one.
		mApplication = CarRentalApplication.getInstance();
	}

	/**
	 * Every DBHelper calls this; the first helper of the running application is kept and later
	 * calls change nothing. A new application (a new process) starts over with its own helper.
	 */
	public static synchronized void initInstance(SQLiteOpenHelper helper) {
		if (sInstance == null || sInstance.mApplication != CarRentalApplication.getInstance()) {
			sInstance = new DBManager(helper);
		}
	}

	public static synchronized DBManager getInstance() {
		return sInstance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		// Only the first borrower opens it; later borrowers get the same connection.
		if (mOpenCounter == 1) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		mOpenCounter--;
		// Only the last borrower to hand it back closes it.
		if (mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}
