// Stand-in for the Baidu location SDK's LocationClient. The device is a setting: the system property
// baidu.location = "latitude,longitude" (bd09ll) places it, "none" makes every fix fail (loc type 0);
// unset, it stands at the first place of 苏州市 in the stand-in's places table. start() and
// requestLocation() ask for a fix; the asks made before it arrives get one fix, posted to the main
// thread after the call returns, to every registered listener. stop() drops a pending fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public final class LocationClient {

	private static final String PROPERTY = "baidu.location";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;
	private Runnable mPending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mPending);
		mPending = null;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Returns 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		// This stub only ever returns 0 or 1. The Baidu SDK can also return 2 when no listener is
		// registered, and 6 when requests come too close together.
		if (!mStarted)
			return 1;
		if (mPending == null) {
			final BDLocation location = locate();
			mPending = new Runnable() {
				@Override
				public void run() {
					mPending = null;
					for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners))
						l.onReceiveLocation(location);
				}
			};
			mHandler.post(mPending);
		}
		return 0;
	}

	private static BDLocation locate() {
		String value = System.getProperty(PROPERTY);
		if ("none".equals(value))
			return new BDLocation();
		if (value == null)
			return new BDLocation(PlaceTable.find("苏州市", null).get(0).location);
		String[] f = value.split(",");
		return new BDLocation(new LatLng(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())));
	}
}
