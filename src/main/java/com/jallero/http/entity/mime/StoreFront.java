/*
 * A mutable bean for one store: a numeric id and distribution, and text name, distance, address
 * and phone. Its fields match the common_shop columns, but the table calls the address column
 * "address" and stores every value as text. Copying between the two therefore needs explicit
 * renaming and conversion.
 */
package com.jallero.http.entity.mime;

public class StoreFront {
	private int storeId;
	private String storeName;
	private String distance;
	private String storeAddress;
	private String storePhone;
	private int distribution;

	public int getStoreId() {
		return storeId;
	}
	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getStoreAddress() {
		return storeAddress;
	}
	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}
	public String getStorePhone() {
		return storePhone;
	}
	public void setStorePhone(String storePhone) {
		this.storePhone = storePhone;
	}
	public int getDistribution() {
		return distribution;
	}
	public void setDistribution(int distribution) {
		this.distribution = distribution;
	}
}
