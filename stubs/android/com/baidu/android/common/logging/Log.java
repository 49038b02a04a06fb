// Stand-in for the Baidu push SDK's logging class: logs through android.util.Log (a null message is
// logged as "null").
package com.baidu.android.common.logging;

public final class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}
