// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the point, its city and the places nearest
// to it (nearest first), from the stand-in's places table; RESULT_NOT_FOUND when no city is near.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	private final LatLng mLocation;
	private final AddressComponent mAddress = new AddressComponent();
	private List<PoiInfo> mPois = new ArrayList<PoiInfo>();

	ReverseGeoCodeResult(LatLng location) {
		mLocation = location;
		mAddress.city = PlaceTable.cityOf(location);
		if (mAddress.city == null)
			error = ERRORNO.RESULT_NOT_FOUND;
		else
			mPois = PlaceTable.nearest(location, mAddress.city, 10);
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public AddressComponent getAddressDetail() {
		return mAddress;
	}

	public List<PoiInfo> getPoiList() {
		return mPois;
	}
}
