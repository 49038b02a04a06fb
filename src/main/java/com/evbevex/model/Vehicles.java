/*
 * Tracks how many vehicles of each of 11 types the user has chosen, indexed 0 to 10 by the
 * CAR_TYPE_ constants, and maps each index to a server car code. init replaces the default codes
 * "1" to "11" with codes in the same index order. setNumber stores counts capped by mMaxNum, and
 * getTypes and getCodes list only the types whose count is above zero. getTypeName turns a code
 * into a display string.
 */
package com.evbevex.model;

import android.content.Context;

import com.evbevex.user.R;

import java.util.ArrayList;

/**
 * Vehicle types are integer indices, see the CAR_TYPE_ constants.
 */
public class Vehicles {
	public static final int CAR_TYPE_CAR_4 = 0;
	public static final int CAR_TYPE_BUSINESS = 1;
	public static final int CAR_TYPE_BUS_10 = 2;
	public static final int CAR_TYPE_BUS_19 = 3;
	public static final int CAR_TYPE_BUS_37 = 4;
	public static final int CAR_TYPE_BUS_45 = 5;
	public static final int CAR_TYPE_BUS_51 = 6;
	public static final int CAR_TYPE_CAR4_DELUXE = 7;
	public static final int CAR_TYPE_BUS_17 = 8;
	public static final int CAR_TYPE_BUS_33 = 9;
	public static final int CAR_TYPE_BUS_53 = 10;
	
	/**
	 * Number of car for each type
	 */
	private int[] mCarNumber;
	
	private static final int NUM_OF_TYPES = 11;
	/**
	 * This array is shared by every instance and is publicly writable; each type allows at most 5.
	 */
	public static final int[] mMaxNum = {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
	
	private Context mContext;
	/**
	 * Index i holds the code for type i, so by default type 0 is "1" and type 10 is "11".
	 */
	private String[] mCarCode = {"1","2","3","4","5","6","7","8","9","10","11"};
	
	public Vehicles(Context context) {
		mContext = context;
		mCarNumber = new int[NUM_OF_TYPES];
		for (int i = 0; i < NUM_OF_TYPES; i++) {
			mCarNumber[i] = 0;
		}
	}
	
	/**
	 * initialize using car codes sorted in the type order
	 * @param carCodes
	 * @return
	 */
	public boolean init(String[] carCodes) {
		// Entries beyond 11 are ignored; a shorter array leaves the codes unchanged and returns
		// false.
		if (carCodes.length >= NUM_OF_TYPES) {
			for (int i = 0; i < NUM_OF_TYPES; i++) {
				mCarCode[i] = new String(carCodes[i]);
			}
			return true;
		}
		return false;
	}
	
	public boolean setNumber(int code, int number) {
		boolean hasSet = false;
		
		// An out-of-range index or a count above the cap leaves the old count and returns false.
		if (code < NUM_OF_TYPES && code >= 0) {
			if (number <= mMaxNum[code]) {
				mCarNumber[code] = number;
				hasSet = true;
			}
		}
		return hasSet;
	}
	
	public void clearNumber() {
		for (int i = 0; i < NUM_OF_TYPES; i++) {
			mCarNumber[i] = 0;
		}
	}
	
	public int getNumber(int code) {
		// An index outside 0 to 10 throws ArrayIndexOutOfBoundsException.
		return mCarNumber[code];
	}
	
	public int getNumber(String code) {
		int i = 0;
		// This is a linear search: the first matching code wins, and an unknown code returns 0.
		for (; i < mCarCode.length; i++) {
			if (mCarCode[i].equals(code))
				break;
		}
		
		return i < mCarCode.length ? mCarNumber[i] : 0;
	}

	public int getMaxNumber(int code) {
		return mMaxNum[code];
	}
	
	public int getTypeNumber() {
		return NUM_OF_TYPES;
	}
	
	/**
	 * @return the available types (number > 0)
	 */
	public ArrayList<Integer> getTypes() {
		ArrayList<Integer> types = new ArrayList<Integer>();
		// Results come in index order, and getCodes returns the matching codes in the same order.
		for (int i = 0; i < NUM_OF_TYPES; i++) {
			if (mCarNumber[i] > 0) {
				types.add(i);
			}
		}
		return types;
	}
	
	/**
	 * @return the available car codes (number > 0)
	 */
	public ArrayList<String> getCodes() {
		ArrayList<String> types = new ArrayList<String>();
		for (int i = 0; i < NUM_OF_TYPES; i++) {
			if (mCarNumber[i] > 0) {
				types.add(mCarCode[i]);
			}
		}
		return types;
	}
	
	public String getTypeName(String type) {
    	String name = "";
    	
    	// Compares against the fixed codes "1" to "11", not mCarCode, so codes set by init only
    	// get a name if they match these; anything else returns an empty string.
    	if ("1".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_car_4);
    	} else if ("2".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_business_6);
    	} else if ("3".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_bus_10);
    	} else if ("4".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_bus_19);
    	} else if ("5".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_bus_37);
    	} else if ("6".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_bus_45);
    	} else if ("7".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_bus_51);
    	} else if ("8".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_car4_deluxe);
    	} else if ("9".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_bus_17);
    	} else if ("10".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_bus_33);
    	} else if ("11".equals(type)) {
    		name = mContext.getString(R.string.order_car_btn_bus_53); 
    	} 

		return name;
		
	}
	
}
