/*
 * Holds five text fields of a driver behind getters and setters and writes them to a Parcel and
 * back. The private Parcel constructor reads exactly in the order writeToParcel writes, and
 * CREATOR is the field Android uses to rebuild the object on the receiving side.
 */
package com.evbevex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A driver as the favourite and blacklist screens show him, parcelable so it can pass in an Intent.
 */
public class Driver implements Parcelable {

	private String mDriverId;
	private String mName;
	private String mPhoneNumber;
	private String mCarNumber;
	private String mCarType;

	public Driver() {
	}

	/**
	 * Reads the fields in the same order that writeToParcel writes them; adding or moving a field
	 * means changing both methods together, or values end up in the wrong field.
	 */
	private Driver(Parcel parcel) {
		mDriverId = parcel.readString();
		mName = parcel.readString();
		mPhoneNumber = parcel.readString();
		mCarNumber = parcel.readString();
		mCarType = parcel.readString();
	}

	public String getDriverId() {
		return mDriverId;
	}

	public void setDriverId(String driverId) {
		mDriverId = driverId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		mPhoneNumber = phoneNumber;
	}

	public String getCarNumber() {
		return mCarNumber;
	}

	public void setCarNumber(String carNumber) {
		mCarNumber = carNumber;
	}

	public String getCarType() {
		return mCarType;
	}

	public void setCarType(String carType) {
		mCarType = carType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mDriverId);
		dest.writeString(mName);
		dest.writeString(mPhoneNumber);
		dest.writeString(mCarNumber);
		dest.writeString(mCarType);
	}

	/**
	 * Android finds this public static field by the name CREATOR; newArray only sizes an array,
	 * and every slot starts out null.
	 */
	public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {

		@Override
		public Driver createFromParcel(Parcel source) {
			return new Driver(source);
		}

		@Override
		public Driver[] newArray(int size) {
			return new Driver[size];
		}
	};
}
