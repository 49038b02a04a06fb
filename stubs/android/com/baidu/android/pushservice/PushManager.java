// Stand-in for the Baidu push SDK's PushManager: startWork binds at once. After the call returns it sends
// the app (posted on the main thread) the broadcast PushConstants.ACTION_BIND, limited to the app's
// package, with a push user id and a channel id. The ids are numbers derived from the package name and
// API key, so they stay the same from run to run. Pushed messages are ACTION_MESSAGE broadcasts.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PushManager {

	public static void startWork(final Context context, int loginType, String apiKey) {
		String pkg = context.getPackageName();
		final Intent bind = new Intent(PushConstants.ACTION_BIND);
		bind.setPackage(pkg);
		bind.putExtra(PushConstants.EXTRA_USER_ID, Long.toString((pkg + "/" + apiKey).hashCode() & 0xffffffffL));
		bind.putExtra(PushConstants.EXTRA_CHANNEL_ID, Long.toString(pkg.hashCode() & 0xffffffffL));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(bind);
			}
		});
	}
}
