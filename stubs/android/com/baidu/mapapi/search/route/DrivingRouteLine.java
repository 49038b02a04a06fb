// Stand-in for the Baidu search SDK's DrivingRouteLine: a route's length (metres) and time (seconds).
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {

	private final int mDistance;
	private final int mDuration;

	DrivingRouteLine(int distance, int duration) {
		mDistance = distance;
		mDuration = duration;
	}

	public int getDistance() {
		return mDistance;
	}

	public int getDuration() {
		return mDuration;
	}
}
