// Stand-in for the Baidu map SDK's BaiduMap: renders nothing; keeps the markers added (until clear())
// and the last map status set, which getMarkers() and getMapStatus() give back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private MapStatus mStatus;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
	}

	public void addOverlay(OverlayOptions options) {
		if (options instanceof MarkerOptions)
			mMarkers.add((MarkerOptions) options);
	}

	public void clear() {
		mMarkers.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.mStatus;
	}

	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}
}
