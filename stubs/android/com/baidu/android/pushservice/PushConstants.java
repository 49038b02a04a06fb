// Stand-in for the Baidu push SDK's PushConstants: the login type the app passes to startWork, and the
// broadcasts by which the stand-in push service reaches the app's push receiver.
package com.baidu.android.pushservice;

public final class PushConstants {

	public static final int LOGIN_TYPE_API_KEY = 0;

	/** Sent after PushManager.startWork, with EXTRA_USER_ID and EXTRA_CHANNEL_ID. */
	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";

	/** A pushed message, with EXTRA_MESSAGE. */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	public static final String EXTRA_MESSAGE = "message";
}
