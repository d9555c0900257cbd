/*
 * A serializable promotion entry with a type name, a remark, a colour and an array of detail
 * entries. The details are PromotionInfoDetail, which is itself Serializable, so the entry can be
 * serialized whole.
 */
package com.jallero.trade;

import java.io.Serializable;

public class JSPromotionInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type_name;
	private String remark;
	private String color;
	/**
	 * The array is stored and returned by reference, not copied.
	 */
	private PromotionInfoDetail[] promotionInfoDetails;

	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public PromotionInfoDetail[] getPromotionInfoDetails() {
		return promotionInfoDetails;
	}
	public void setPromotionInfoDetails(PromotionInfoDetail[] promotionInfoDetails) {
		this.promotionInfoDetails = promotionInfoDetails;
	}
}
