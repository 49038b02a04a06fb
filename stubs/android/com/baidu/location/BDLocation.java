// Stand-in for the Baidu location SDK's BDLocation: one location fix. A fix has loc type 161 (network
// fix) with the point, the city and address of the nearest place of the stand-in's places table and
// the nearby places; a failed fix has loc type 0 and nothing else. The table has no city codes.
package com.baidu.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

	private int mLocType;
	private double mLatitude;
	private double mLongitude;
	private String mCity;
	private String mAddrStr;
	private final List<Poi> mPoiList = new ArrayList<Poi>();

	/** A failed fix. */
	BDLocation() {
	}

	BDLocation(LatLng point) {
		mLocType = 161;
		mLatitude = point.latitude;
		mLongitude = point.longitude;
		mCity = PlaceTable.cityOf(point);
		if (mCity != null) {
			List<PoiInfo> near = PlaceTable.nearest(point, mCity, 5);
			mAddrStr = near.get(0).address;
			for (PoiInfo p : near)
				mPoiList.add(new Poi(p.name));
		}
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return null;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public List<Poi> getPoiList() {
		return mPoiList;
	}
}
