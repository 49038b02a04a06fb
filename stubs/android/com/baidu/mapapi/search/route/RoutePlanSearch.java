// Stand-in for the Baidu search SDK's RoutePlanSearch: driving routes computed from the two ends (see
// DrivingRouteResult). Like the real search, which goes over the network, the result comes after a
// latency (LATENCY_MS on a worker thread, longer than a reply of the local backend stand-in), posted to
// the main thread; destroy() drops what is pending.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

public class RoutePlanSearch {

	static final long LATENCY_MS = 200;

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
		final Runnable deliver = new Runnable() {
			@Override
			public void run() {
				if (mListener != null && !mDestroyed)
					mListener.onGetDrivingRouteResult(result);
			}
		};
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(LATENCY_MS);
				} catch (InterruptedException e) {
					return;
				}
				mHandler.post(deliver);
			}
		}.start();
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mHandler.removeCallbacksAndMessages(null);
	}
}
