/*
 * Carries the order and product details for one purchased item (spec, image, amount paid, name,
 * order number, order time, quantity, postID and bill_goods_no) through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * because a Parcel holds no field names. The CREATOR field is what Android uses to rebuild
 * instances, and getCreator hands out that same object.
 */
package com.jallero.trade;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment_prodict_info_entity implements Parcelable {

	/**
	 * 商品规格
	 */
	private String spec;
	/**
	 * 商品展示图
	 */
	private String goodsImg;
	/**
	 * 订单总金额
	 */
	private String billTotalPaid;
	/**
	 * 商品名称
	 */
	private String goodsName;
	/**
	 * 订单编号
	 */
	private String billNo;
	/**
	 * 下单时间
	 */
	private String billTime;
	/**
	 * 购买数量
	 */
	private int amount;
	
	private int postID;
	
	private String bill_goods_no;

	public String getBill_goods_no() {
		return bill_goods_no;
	}
	public void setBill_goods_no(String bill_goods_no) {
		this.bill_goods_no = bill_goods_no;
	}
	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getGoodsImg() {
		return goodsImg;
	}

	public void setGoodsImg(String goodsImg) {
		this.goodsImg = goodsImg;
	}

	public String getBillTotalPaid() {
		return billTotalPaid;
	}

	public void setBillTotalPaid(String billTotalPaid) {
		this.billTotalPaid = billTotalPaid;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getBillTime() {
		return billTime;
	}

	public void setBillTime(String billTime) {
		this.billTime = billTime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPostID() {
		return postID;
	}
	
	public void setPostID(int postID) {
		this.postID = postID;
	}

	/**
	 * Returns the shared static CREATOR instance, not a new one.
	 */
	public static Creator<Comment_prodict_info_entity> getCreator() {
		return CREATOR;
	}

	public Comment_prodict_info_entity() {

	}

	/**
	 * Reads fields in the same order writeToParcel writes them: six strings, two ints, then
	 * bill_goods_no. A field added to one method without the other shifts every later read.
	 */
	public Comment_prodict_info_entity(Parcel in) {
		spec = in.readString();
		goodsImg = in.readString();
		billTotalPaid = in.readString();
		goodsName = in.readString();
		billNo = in.readString();
		billTime = in.readString();
		amount = in.readInt();
		postID=in.readInt();
		bill_goods_no = in.readString();

	}

	/**
	 * Zero means no special objects such as file descriptors are stored in the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(spec);
		dest.writeString(goodsImg);
		dest.writeString(billTotalPaid);
		dest.writeString(goodsName);
		dest.writeString(billNo);
		dest.writeString(billTime);
		// amount and postID go in as ints between the six leading strings and bill_goods_no, and
		// must be read back at that same position.
		dest.writeInt(amount);
		dest.writeInt(postID);
		dest.writeString(bill_goods_no);

	}

	/**
	 * The Parcelable contract requires a public static field named CREATOR. Android calls it to
	 * rebuild objects from a Parcel.
	 */
	public static final Creator<Comment_prodict_info_entity> CREATOR = new Creator<Comment_prodict_info_entity>() {
		public Comment_prodict_info_entity createFromParcel(Parcel source) {
			return new Comment_prodict_info_entity(source);
		}

		// Returns an array of the requested size whose slots are all null.
		public Comment_prodict_info_entity[] newArray(int size) {
			return new Comment_prodict_info_entity[size];
		}
	};
}
