// Stand-in for the Baidu search SDK's RoutePlanSearch: driving routes computed from the two ends (see
// DrivingRouteResult). The result is posted to the main thread after the call returns; destroy() drops
// what is pending.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;
	private boolean mDestroyed;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (mDestroyed || option.mFrom == null || option.mTo == null)
			return false;
		final DrivingRouteResult result = new DrivingRouteResult(option.mFrom.mLocation, option.mTo.mLocation);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onGetDrivingRouteResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}
}
