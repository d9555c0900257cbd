/*
 * Holds the figures shown on the checkout screen: the total, the payable amount, the item count,
 * the delivery fee, and the points, balance, coupon and adjustment amounts. Every amount is a
 * String, stored and returned exactly as set. No parsing, rounding or arithmetic happens here, so
 * any formatting and any check that the parts add up belong to whoever fills the object. Only the
 * item count is an int, and it defaults to 0 when never set.
 */
package com.jallero.entity;

import java.io.Serializable;

/**
 * 结算页面信息（封装）
 *
 */
public class CheckOutDataEntity implements Serializable {
	/**
	 * 总计金额
	 */
	private String bill_totalPaid;
	/**
	 * 应付金额
	 */
	private String bill_payable;
	/**
	 * 商品总数
	 */
	private int bill_total_amount;
	/**
	 * 配送费
	 */
	private String deliver_feePaid;
	/**
	 * 积分金额
	 */
	private String bill_points_money;
	/**
	 * 余额金额
	 */
	private String bill_balance_money;
	/**
	 * 优惠劵金额
	 */
	private String bill_coupon_money;
	/**
	 * 加减金额
	 */
	private String bill_subtract_money;

	public String getBill_totalPaid() {
		return bill_totalPaid;
	}

	public void setBill_totalPaid(String bill_totalPaid) {
		this.bill_totalPaid = bill_totalPaid;
	}

	public String getBill_payable() {
		return bill_payable;
	}

	public void setBill_payable(String bill_payable) {
		this.bill_payable = bill_payable;
	}

	/**
	 * The count of goods, not a money value. It is the only field that has a primitive default (0)
	 * instead of null.
	 */
	public int getBill_total_amount() {
		return bill_total_amount;
	}

	public void setBill_total_amount(int bill_total_amount) {
		this.bill_total_amount = bill_total_amount;
	}

	public String getBill_points_money() {
		return bill_points_money;
	}

	public void setBill_points_money(String bill_points_money) {
		this.bill_points_money = bill_points_money;
	}

	public String getBill_balance_money() {
		return bill_balance_money;
	}

	public void setBill_balance_money(String bill_balance_money) {
		this.bill_balance_money = bill_balance_money;
	}

	public String getBill_coupon_money() {
		return bill_coupon_money;
	}

	public void setBill_coupon_money(String bill_coupon_money) {
		this.bill_coupon_money = bill_coupon_money;
	}

	public String getBill_subtract_money() {
		return bill_subtract_money;
	}

	public void setBill_subtract_money(String bill_subtract_money) {
		this.bill_subtract_money = bill_subtract_money;
	}

	/**
	 * The delivery fee has its accessors last, apart from the other amounts. It follows the same
	 * rule: the string is passed through unchanged, with null returned if it was never set.
	 */
	public String getDeliver_feePaid() {
		return deliver_feePaid;
	}

	public void setDeliver_feePaid(String deliver_feePaid) {
		this.deliver_feePaid = deliver_feePaid;
	}

}
