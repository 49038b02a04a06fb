package com.evbevex.framework;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels of the current screen.
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		// The 0.5 rounds to nearest: 3dp at density 2.75 gives 8.25 + 0.5, so 8px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
