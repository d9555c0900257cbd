/*
 * A plain serializable coupon record: numeric id, type and usability flag, plus display strings
 * that include colour strings of the kind ToolsHelper.setTextViewStyle parses. Serializable lets
 * it travel in an Intent extra or a Bundle. Values are held exactly as set, with no checks.
 */
package com.jallero.entity;

import java.io.Serializable;

public class OrderCouponEntity implements Serializable {
	/**
	 * Fixing the version id keeps serialized copies readable after compatible field changes;
	 * changing it makes older copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int couponId;
	private int type;
	private int can_use;
	private String code;
	private String title;
	private String border_name;
	private String remark;
	private String date_time;
	private String border_color;
	private String font_color;

	public int getCouponId() {
		return couponId;
	}
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getCan_use() {
		return can_use;
	}
	public void setCan_use(int can_use) {
		this.can_use = can_use;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBorder_name() {
		return border_name;
	}
	public void setBorder_name(String border_name) {
		this.border_name = border_name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDate_time() {
		return date_time;
	}
	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
	public String getBorder_color() {
		return border_color;
	}
	public void setBorder_color(String border_color) {
		this.border_color = border_color;
	}
	public String getFont_color() {
		return font_color;
	}
	public void setFont_color(String font_color) {
		this.font_color = font_color;
	}
}
