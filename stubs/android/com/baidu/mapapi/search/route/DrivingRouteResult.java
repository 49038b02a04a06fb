// Stand-in for the Baidu search SDK's DrivingRouteResult: one route line whose distance is the
// great-circle distance of the two ends (metres) and whose duration is that distance at an average
// city speed of 30 km/h (seconds); RESULT_NOT_FOUND, with no line, for an end that is no valid point.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {

	static final double CITY_SPEED_KMH = 30;

	private final List<DrivingRouteLine> mLines = new ArrayList<DrivingRouteLine>();

	DrivingRouteResult(LatLng from, LatLng to) {
		if (!valid(from) || !valid(to)) {
			error = ERRORNO.RESULT_NOT_FOUND;
			return;
		}
		double metres = PlaceTable.distance(from, to);
		mLines.add(new DrivingRouteLine((int) Math.round(metres),
				(int) Math.round(metres / (CITY_SPEED_KMH * 1000 / 3600))));
	}

	private static boolean valid(LatLng p) {
		return p != null && Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180;
	}

	public List<DrivingRouteLine> getRouteLines() {
		return mLines;
	}
}
