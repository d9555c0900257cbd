/*
 * Holds a product's id, its name and an album of display image strings. The album array is stored
 * and returned by reference, not copied.
 */
package com.jallero.trade;

public class Product {
	private int productId;
	private String productName;
	private String[] displayAlbum;

	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String[] getDisplayAlbum() {
		return displayAlbum;
	}
	public void setDisplayAlbum(String[] displayAlbum) {
		this.displayAlbum = displayAlbum;
	}
}
