/*
 * A serializable product line of an order: product id, name, bill number, quantity, list and sale
 * price, spec and image. The post id, bill number and spec have setters but no getters, so they
 * travel with the object but cannot be read through it.
 */
package com.jallero.trade;

import java.io.Serializable;

public class Order_prodict_info_entity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int productId;
	private int twoPostID;
	private String productName;
	private String billNo;
	private int amount;
	/**
	 * Prices are strings, and nothing here parses them.
	 */
	private String price;
	private String salePrice;
	private String spec;
	private String productImage;

	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public void setTwoPostID(int twoPostID) {
		this.twoPostID = twoPostID;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public String getProductImage() {
		return productImage;
	}
	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}
}
