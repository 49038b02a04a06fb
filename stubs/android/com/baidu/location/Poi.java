// Stand-in for the Baidu location SDK's Poi: a place near a location fix.
package com.baidu.location;

public class Poi {

	private final String mName;

	Poi(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}
}
