package com.evbevex.model;

/**
 * One row of the cross-city table (city): the name, the first letter of its pinyin, the whole
 * pinyin and the initials of the pinyin.
 */
public class City {

	private String mCity;
	private String mFirstPY;
	private String mAllPY;
	private String mAllFirstPY;

	public City(String city, String firstPY, String allPY, String allFirstPY) {
		mCity = city;
		mFirstPY = firstPY;
		mAllPY = allPY;
		mAllFirstPY = allFirstPY;
	}

	public String getCity() {
		return mCity;
	}

	public String getFirstPY() {
		return mFirstPY;
	}

	public String getAllPY() {
		return mAllPY;
	}

	public String getAllFirstPY() {
		return mAllFirstPY;
	}
}
