package com.evbevex.model;

/**
 * A point on the map: latitude and longitude in degrees.
 */
public class Position {

	private final double mLatitude;
	private final double mLongitude;

	public Position(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
