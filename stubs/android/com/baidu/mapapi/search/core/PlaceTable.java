// Not part of the Baidu SDK: the shared part of the map, search and location stand-ins. It reads the
// places table baidu_places.tsv (stubs/android-data, on the classpath; one place a line:
// name<TAB>address<TAB>city<TAB>latitude<TAB>longitude, '#' starts a comment) and answers from it.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {

	/** A point farther than this from every place lies in no known city. */
	public static final double NEAR_METRES = 100000;

	private static List<PoiInfo> sPlaces;

	private PlaceTable() {
	}

	private static synchronized List<PoiInfo> places() {
		if (sPlaces == null) {
			List<PoiInfo> list = new ArrayList<PoiInfo>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						PlaceTable.class.getClassLoader().getResourceAsStream("baidu_places.tsv"), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					if (line.trim().length() == 0 || line.startsWith("#"))
						continue;
					String[] f = line.split("\t");
					PoiInfo p = new PoiInfo();
					p.name = f[0];
					p.address = f[1];
					p.city = f[2];
					p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
					list.add(p);
				}
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			sPlaces = list;
		}
		return sPlaces;
	}

	private static PoiInfo copy(PoiInfo p) {
		PoiInfo c = new PoiInfo();
		c.name = p.name;
		c.address = p.address;
		c.city = p.city;
		c.location = p.location;
		return c;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
		double dLa = la2 - la1, dLo = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Places matching the city (either name containing the other) and the keyword (in name, address or city). */
	public static List<PoiInfo> find(String city, String keyword) {
		List<PoiInfo> ret = new ArrayList<PoiInfo>();
		for (PoiInfo p : places()) {
			boolean inCity = city == null || p.city.contains(city) || city.contains(p.city);
			boolean hit = keyword == null || p.name.contains(keyword) || p.address.contains(keyword)
					|| p.city.contains(keyword);
			if (inCity && hit)
				ret.add(copy(p));
		}
		return ret;
	}

	/** At most max places of the city (any city when null), nearest to the point first. */
	public static List<PoiInfo> nearest(final LatLng point, String city, int max) {
		List<PoiInfo> ret = find(city, null);
		Collections.sort(ret, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return ret.size() > max ? new ArrayList<PoiInfo>(ret.subList(0, max)) : ret;
	}

	/** The city of the nearest place, or null when no place is within NEAR_METRES. */
	public static String cityOf(LatLng point) {
		List<PoiInfo> near = nearest(point, null, 1);
		if (near.isEmpty() || !(distance(point, near.get(0).location) <= NEAR_METRES))
			return null;
		return near.get(0).city;
	}
}
