/*
 * Holds the inputs of a trip price estimate (basic price, included distance and duration, overtime
 * and over-distance prices, vehicle count) plus an order type word, and computes costs from them.
 * Callers fill it through the constructor and setters, then read getTotalCost, which adds the
 * basic, over-duration and over-distance costs. The order type word decides how estimates are
 * stored: the estimated distance and duration setters apply the cross-city and come-and-go
 * adjustments when they are called, so the type must be set first. Instances are passed as Parcels
 * of nine ints in a fixed order.
 */
package com.evbevex.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EstimatedPrice implements Parcelable {
	
	public static final int MASK_ORDER_TYPE = 0xFF;
	public static final int FLAG_COME_GO = 0x100;
	
	private int mBasicPrice;
	private int mBasicDistance;
	private int mBasicDuration;
	private int mOverTimePrice;
	private int mOverDistancePrice;
	private int mEstimatedDistance;
	private int mEstimatedDuration;
	private int mVehicleNumber;
	/**
	 * The low byte holds the order type and bit 0x100 the come-and-go flag, so type 3 with
	 * come-and-go is stored as 0x103.
	 */
	private int mOrderType;
	
	public EstimatedPrice(int basic_price, int basic_distance, 
			int basic_duration, int orderType, boolean comeAndGo) {
		mBasicPrice = basic_price;
		mBasicDistance = basic_distance;
		mBasicDuration = basic_duration;
		// Masking drops any bits of orderType above the low byte, so orderType alone can never set
		// the come-and-go flag; 0x1FF becomes 0xFF.
		mOrderType = (comeAndGo ? FLAG_COME_GO : 0) | (orderType & MASK_ORDER_TYPE);
	}
	
	public EstimatedPrice(Parcel parcel) {
		// Fields are read in exactly the order writeToParcel writes them; reordering either side
		// scrambles every value.
		mBasicPrice = parcel.readInt();
		mBasicDistance = parcel.readInt();
		mBasicDuration = parcel.readInt();
		mOverTimePrice = parcel.readInt();
		mOverDistancePrice = parcel.readInt();
		mEstimatedDistance = parcel.readInt();
		mEstimatedDuration = parcel.readInt();
		mVehicleNumber = parcel.readInt();
		mOrderType = parcel.readInt();
	}
	
	/**
	 * Resets only the trip estimate; basic prices, vehicle count and order type are kept.
	 */
	public void clearEstimatedDistance() {
		mEstimatedDistance = 0;		
		mEstimatedDuration = 0;
	}
	
	/**
	 * Leaves the estimate, vehicle count and order type untouched.
	 */
	public void clearBasicPrice() {
		mBasicPrice = 0;
		mBasicDistance = 0;
		mBasicDuration = 0;
		mOverTimePrice = 0;
		mOverDistancePrice = 0;
	}
	
	public void setBasicPrice(int basic_price) {
		mBasicPrice = basic_price;
	}
	
	public int getBasicPrice() {
		return mBasicPrice;
	}
	
	public void setBasicDistance(int basic_distance) {
		mBasicDistance = basic_distance;
	}

	public int getBasicDistance() {
		return mBasicDistance;
	}
	
	/**
	 * in second
	 * @param basic_duration
	 */
	public void setBasicDuration(int basic_duration) {
		mBasicDuration = basic_duration;
	}
	
	/**
	 * @return in second
	 */
	public int getBasicDuration() {
		return mBasicDuration;
	}
	
	public void setOverTimePrice(int overtime_price) {
		mOverTimePrice = overtime_price;
	}
	
	public int getOverTimePrice() {
		return mOverTimePrice;
	}
	
	public void setOverDistancePrice(int overdistance_price) {
		mOverDistancePrice = overdistance_price;
	}
	
	public int getOverDistancePrice() {
		return mOverDistancePrice;
	}
	
	/**
	 * The stored value depends on mOrderType at call time; changing the type later does not
	 * recompute it.
	 */
	public void setEstimatedDistance(int distance_in_meter) {
		mEstimatedDistance = distance_in_meter;
		// order type 7: distance rounded up to whole kilometers and doubled
		if ((mOrderType & MASK_ORDER_TYPE) == Order.TYPE_CROSS_CITY) {
			// Rounds up to whole kilometers, then doubles: 12,300 gives 13 km, stored as 26,000;
			// 12,000 gives 24,000.
			mEstimatedDistance = 
					mEstimatedDistance % 1000 == 0 ?
						(mEstimatedDistance / 1000) * 2 * 1000 : 
						(mEstimatedDistance / 1000 + 1) * 2 * 1000;
		}
	}
	
	public int getEstimatedDistance() {
		return mEstimatedDistance;
	}
	
	/**
	 * in second
	 * @param duration
	 */
	public void setEstimatedDuration(int duration) {
		mEstimatedDuration = duration;
		// Come-and-go doubles the duration, so 5,400 s is stored as 10,800 s; like the distance,
		// this is fixed when set.
		if ((mOrderType & FLAG_COME_GO) == FLAG_COME_GO) {
			mEstimatedDuration *= 2;
		}
	}
	
	public void setTypeFlag(int orderType, boolean comeAndGo) {
		mOrderType = (comeAndGo ? FLAG_COME_GO : 0) | (orderType & MASK_ORDER_TYPE);
	}
	
	public boolean isComeAndGo() {
		return (mOrderType & FLAG_COME_GO) != 0;
	}
	
	/**
	 * @return in second
	 */
	public int getEstimatedDuration() {
		return mEstimatedDuration;
	}
	
	public void setVehicleNumber(int num) {
		mVehicleNumber = num;
	}
	
	public int getVehicleNumber() {
		return mVehicleNumber;
	}
	
	/**
	 * Returns hours: estimated hours minus 2 hours per 100 km of one-way distance, floored at
	 * zero. Example: a stored 26,000 without come-and-go gives 26 km, halved to 13; 36,000 s is 10
	 * h, so the result is 10 - 2 * 0.13 = 9.74.
	 */
	public double getCrossOverDuration() {
		double cross_duration = 0.0;
		// Integer division drops the partial kilometer before halving.
		int overdistance = mEstimatedDistance / 1000;
		
		if ((mOrderType & FLAG_COME_GO) != FLAG_COME_GO) {
			overdistance /= 2;
		}
			
		cross_duration = (double) mEstimatedDuration / 60 / 60 - 
						 2.0 * ((double) overdistance / 100);
		
		// This also turns any negative result into zero.
		if (cross_duration < 0.001) {
			cross_duration = 0;
		}
		
		return cross_duration;
	}
	
	/**
	 * Truncates overtime price times hours to an int, rounds up to the next multiple of 100, then
	 * multiplies by the vehicle count; 5,000 * 9.75 = 48,750 becomes 48,800.
	 */
	private int getCrossCityOverDurationCost() {
		double overHours = getCrossOverDuration();
		int cost = (int)(mOverTimePrice * overHours);
		cost = cost % 100 == 0 ? 
				(cost / 100) * 100 : (cost / 100 + 1) * 100;
		return mVehicleNumber * cost;
	}
	
	public int getOverDurationCost() {
		int overtimes;
		int over_time_cost;
		if ((mOrderType & MASK_ORDER_TYPE) == Order.TYPE_CROSS_CITY) {
			over_time_cost = getCrossCityOverDurationCost();
		} else {
			// Over time is counted in started hours: 5,400 s over is 2 hours. At price 3,025 that
			// is 6,050, which is rounded up to 6,100 and multiplied by the vehicle count.
			int over_duration = mEstimatedDuration - mBasicDuration;
			if (over_duration <= 0) {
				over_time_cost = 0;
			} else {
				overtimes = over_duration % (60 * 60) == 0 ? 
							over_duration / (60 * 60) : over_duration / (60 * 60) + 1;
				over_time_cost = overtimes * mOverTimePrice;
				over_time_cost = over_time_cost % 100 == 0 ?
						over_time_cost / 100 : (over_time_cost / 100 + 1);
				over_time_cost = over_time_cost * 100 * mVehicleNumber;
			}
		}
		
		return over_time_cost;
	}
	
	/**
	 * Uses the same started-hour count as the non-cross-city branch of getOverDurationCost, but
	 * for every order type.
	 */
	public int getOverDuration() {
		int over_duration = mEstimatedDuration - mBasicDuration;
		if (over_duration <= 0) {
			over_duration = 0;
		} else {
			over_duration = over_duration % (60 * 60) == 0 ?
					over_duration / (60 * 60) : over_duration / (60 * 60) + 1;
		}
		return over_duration;
	}
	
	/**
	 * Distance over the included amount is counted in started kilometers (2,500 over gives 3) and
	 * priced without rounding to 100.
	 */
	public int getOverDistanceCost() {
		int overdistance;
		int over_distance_cost;
		int over_distance = mEstimatedDistance - mBasicDistance;
		if (over_distance <= 0) {
			over_distance_cost = 0;
		} else {
			overdistance = over_distance % 1000 == 0 ?
					over_distance / 1000 : over_distance / 1000 + 1;
			over_distance_cost = overdistance * mOverDistancePrice * mVehicleNumber; 
		}
		return over_distance_cost;
	}
	
	public int getOverDistance() {
		int over_distance = mEstimatedDistance - mBasicDistance;
		if (over_distance <= 0) {
			over_distance = 0;
		} else {
			over_distance = over_distance % 1000 == 0 ?
					over_distance / 1000 : over_distance / 1000 +1;
		}
		return over_distance;
	}
	
	/**
	 * mVehicleNumber stays zero unless set or unparceled, so this and every other cost is zero
	 * until setVehicleNumber is called.
	 */
	public int getBasicCost() {
		return mBasicPrice * mVehicleNumber;
	}

	public int getTotalCost() {
		return getBasicCost() + getOverDurationCost() +
				getOverDistanceCost();
	}
	
	public static final Parcelable.Creator<EstimatedPrice> CREATOR 
											= new Creator<EstimatedPrice>() {  

		@Override
		public EstimatedPrice createFromParcel(Parcel source) {
			return new EstimatedPrice(source);
		}

		@Override
		public EstimatedPrice[] newArray(int size) {
			return new EstimatedPrice[size];
		}  
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must mirror the read order of the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mBasicPrice);
		dest.writeInt(mBasicDistance);
		dest.writeInt(mBasicDuration);
		dest.writeInt(mOverTimePrice);
		dest.writeInt(mOverDistancePrice);
		dest.writeInt(mEstimatedDistance);
		dest.writeInt(mEstimatedDuration);
		dest.writeInt(mVehicleNumber);
		dest.writeInt(mOrderType);
	}
	
}
