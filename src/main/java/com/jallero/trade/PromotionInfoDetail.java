/*
 * A serializable promotion detail with a type name and a remark, held in the detail array of
 * JSPromotionInfoEntity.
 */
package com.jallero.trade;

import java.io.Serializable;

public class PromotionInfoDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String type_name;
	private String remark;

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
}
