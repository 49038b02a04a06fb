/*
 * Answers lookups of a station's name, city and position by code, and lists all codes, from rows
 * read through DBHelper. getInstance shares a single object, while the public constructor also
 * allows separate ones.
 */
package com.evbevex.model;

import android.content.ContentValues;
import android.content.Context;

import com.evbevex.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Station {
	private static Station instance = null;
	private Context context;
    private HashMap<String, String> mStationsName;
    private HashMap<String, String> mStationsCity;
    private HashMap<String, Position> mStationPosition;
    private ArrayList<String> mAllCodes;
    
    public Station(Context context) {
		this.context = context;
	}

	/**
	 * Every getter calls this and rebuilds all maps from the database, so each lookup reads every
	 * station.
	 */
	private void loadStations() {
    	DBHelper db = new DBHelper(context);
    	ArrayList<ContentValues> all_station = db.getAllStations();
    	mStationsName = new HashMap<String, String>();
    	mStationsCity = new HashMap<String, String>();
    	mStationPosition = new HashMap<String, Position>();
    	mAllCodes = new ArrayList<String>();
    	for (ContentValues cv : all_station) {
    		String code = cv.getAsString("code");
    		String name = cv.getAsString("name");
    		String city = cv.getAsString("city");
    		double latitude = cv.getAsDouble("latitude");
    		double longitude = cv.getAsDouble("longitude");
    		
    		// A repeated code keeps its last row in the maps but appears twice in mAllCodes.
    		mAllCodes.add(code);
    		mStationsName.put(code, name);
    		mStationsCity.put(code, city);
    		mStationPosition.put(code, new Position(latitude, longitude));
    	}
    }
    
    public static Station getInstance(Context context) {
    	// Later calls ignore their context argument and keep the first one.
    	if (instance == null) {
    		instance = new Station(context);
    	}
    	return instance;
    }
    
    /**
     * @return All station code in the local storage
     */
    public ArrayList<String> getAllCodes() {
    	loadStations();
    	// A new list is built on every call, so a list returned earlier is not changed by later
    	// calls.
    	return mAllCodes;
    }
    
    public String getName(String code) {
    	loadStations();
    	// An unknown code gives null, as it does in getCity and getPosition.
    	return mStationsName.get(code);
    }
    
    public String getCity(String code) {
		loadStations();
    	return mStationsCity.get(code);
    }
    
    public Position getPosition(String code) {
		loadStations();
    	return mStationPosition.get(code);
    }
}
