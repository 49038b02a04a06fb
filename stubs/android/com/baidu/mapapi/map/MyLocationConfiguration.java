// Stand-in for the Baidu map SDK's MyLocationConfiguration: how the "my location" layer would be shown
// (the stand-in map draws nothing, so it is only accepted).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		FOLLOWING
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
