package com.evbevex.framework;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.baidu.android.pushservice.PushConstants;
import com.evbevex.db.DBHelper;
import com.evbevex.network.NetWorkUtil;
import com.evbevex.user.CarRentalApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Push receiver (declared in the manifest for ACTION_BIND and ACTION_MESSAGE). On bind it sends
 * the push user id and channel id to the server. A message is a JSON object
 * {"title", "description", "type" (int), "order_id"}; it is stored as an unread message of the
 * current user and ACTION_NEW_PUSH_MESSAGE is broadcast, so MainActivity refreshes its badge.
 * order_id + type is the message's key: a second message with the same pair is not stored.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CarRentalApplication app = CarRentalApplication.getInstance();
		if (PushConstants.ACTION_BIND.equals(intent.getAction())) {
			// The reply is not needed; the handler only receives it.
			new NetWorkUtil(new Handler()).submitPushID(app.getUserID(),
					app.getUserInfo().getAsString("session"),
					intent.getStringExtra(PushConstants.EXTRA_USER_ID),
					intent.getStringExtra(PushConstants.EXTRA_CHANNEL_ID));
		} else if (PushConstants.ACTION_MESSAGE.equals(intent.getAction())) {
			String message = intent.getStringExtra(PushConstants.EXTRA_MESSAGE);
			try {
				JSONUtil json = new JSONUtil(message);
				ContentValues values = new ContentValues();
				// A missing or non-numeric type is stored as 0.
				values.put("type", json.getInt("type", 0));
				values.put("order_id", valueOf(json.getString("order_id")));
				// Stored for whoever is the current user when the push arrives.
				values.put("user_id", valueOf(app.getUserID()));
				values.put("title", valueOf(json.getString("title")));
				values.put("description", valueOf(json.getString("description")));
				// Every stored message starts unread.
				values.put("unread", 1);
				// Receive time in the device's default time zone; Locale.CHINA only sets the
				// formatting symbols.
				values.put("ctime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
				new DBHelper(context).insertMessage(values);
			} catch (Exception e) {
				Log.d("carrental_push", "bad push message: " + message, e);
				return;
			}
			Intent newMessage = new Intent(GlobalConsts.ACTION_NEW_PUSH_MESSAGE);
			// Limits the broadcast to receivers of this app.
			newMessage.setPackage(context.getPackageName());
			context.sendBroadcast(newMessage);
		}
	}

	/**
	 * A missing field is stored as an empty string.
	 */
	private static String valueOf(String value) {
		return value == null ? "" : value;
	}
}
