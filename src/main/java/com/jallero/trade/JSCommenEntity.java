/*
 * Serializable holder for one ordered item's data: postID, goods name, image link, unit price kept
 * as a String, quantity and remark. It has only getters and setters, with no logic or checks.
 */
package com.jallero.trade;

import java.io.Serializable;

public class JSCommenEntity implements Serializable {
	/**
	 * The fixed serialVersionUID keeps stored or sent objects readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	private int  postID;
	
	/**
	 * 商品名称
	 */
	private String goodsName;
	/**
	 * 商品图片链接
	 */
	private String img_link;
	/**
	 * 商品单价
	 */
	private String price;
	/**
	 * 购物数量
	 */
	private int goods_amount;
	/**
	 * 配货备注
	 */
	private String remark;
	
	public int getPostID() {
		return postID;
	}
	public void setPostID(int postID) {
		this.postID = postID;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	
	public String getImg_link() {
		return img_link;
	}
	public void setImg_link(String img_link) {
		this.img_link = img_link;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getGoods_amount() {
		return goods_amount;
	}
	public void setGoods_amount(int goods_amount) {
		this.goods_amount = goods_amount;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
