/*
 * A delivery address that can pass between Android components as a Parcelable. It holds an id, the
 * customer name, a mobile number, province, city and county each as an id and a name, the street
 * address and a default flag. writeToParcel writes the fields in a fixed order, and CREATOR reads
 * them back in that same order into a new object.
 */
package com.jallero.trade;

import android.os.Parcel;
import android.os.Parcelable;

public class Zd_AddressInfo implements Parcelable {
	private int deliverID;
	private String custName;
	private String mobile;
	private int provinceID;
	private String provinceName;
	private int cityID;
	private String cityName;
	private int countyID;
	private String countyName;
	private String address;
	private int isDefault;

	public int getDeliverID() {
		return deliverID;
	}
	public void setDeliverID(int deliverID) {
		this.deliverID = deliverID;
	}
	public String getCustName() {
		return custName;
	}
	public void setCustName(String custName) {
		this.custName = custName;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getProvinceID() {
		return provinceID;
	}
	public void setProvinceID(int provinceID) {
		this.provinceID = provinceID;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public int getCityID() {
		return cityID;
	}
	public void setCityID(int cityID) {
		this.cityID = cityID;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public int getCountyID() {
		return countyID;
	}
	public void setCountyID(int countyID) {
		this.countyID = countyID;
	}
	public String getCountyName() {
		return countyName;
	}
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getIsDefault() {
		return isDefault;
	}
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}

	/**
	 * The write order is the wire format: an int, two strings, then the id and name pairs, the
	 * address and the flag. Change it only together with createFromParcel, because reads go by
	 * position and one mismatch shifts every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(deliverID);
		// writeString accepts null and readString returns it, so unset strings survive the round
		// trip.
		dest.writeString(custName);
		dest.writeString(mobile);
		dest.writeInt(provinceID);
		dest.writeString(provinceName);
		dest.writeInt(cityID);
		dest.writeString(cityName);
		dest.writeInt(countyID);
		dest.writeString(countyName);
		dest.writeString(address);
		dest.writeInt(isDefault);
	}

	/**
	 * Android rebuilds instances from a parcel through this public static field, which must be
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<Zd_AddressInfo> CREATOR = new Parcelable.Creator<Zd_AddressInfo>() {
		@Override
		public Zd_AddressInfo createFromParcel(Parcel in) {
			// Uses the default constructor and fills the fields directly, without going through
			// the setters.
			Zd_AddressInfo info = new Zd_AddressInfo();
			info.deliverID = in.readInt();
			info.custName = in.readString();
			info.mobile = in.readString();
			info.provinceID = in.readInt();
			info.provinceName = in.readString();
			info.cityID = in.readInt();
			info.cityName = in.readString();
			info.countyID = in.readInt();
			info.countyName = in.readString();
			info.address = in.readString();
			info.isDefault = in.readInt();
			return info;
		}

		@Override
		public Zd_AddressInfo[] newArray(int size) {
			// Used when a parcel holds an array of addresses; every slot starts as null.
			return new Zd_AddressInfo[size];
		}
	};
}
