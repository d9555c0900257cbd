/*
 * A serializable combo with a group name, a price kept as a string, a quantity and the list of
 * goods it contains.
 */
package com.jallero.trade;

import java.io.Serializable;

public class JSSuitEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String group_name;
	/**
	 * Kept as a string like the other prices, so nothing here does arithmetic on it.
	 */
	private String group_price;
	private int group_amount;
	/**
	 * Stored and returned by reference, so edits to the array show in this entity.
	 */
	private SuitGoodsInfoEntity[] goodsList;

	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getGroup_price() {
		return group_price;
	}
	public void setGroup_price(String group_price) {
		this.group_price = group_price;
	}
	public int getGroup_amount() {
		return group_amount;
	}
	public void setGroup_amount(int group_amount) {
		this.group_amount = group_amount;
	}
	public SuitGoodsInfoEntity[] getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(SuitGoodsInfoEntity[] goodsList) {
		this.goodsList = goodsList;
	}
}
