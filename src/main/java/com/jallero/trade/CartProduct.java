/*
 * One shopping-cart line: id, image, name, sale and list price, spec, quantity, stock and buy
 * flags, and a promotion map. Fields are reached only through accessors, and spec can be set but
 * not read back.
 */
package com.jallero.trade;

import java.util.Map;

public class CartProduct {
	private int postID;
	private String image;
	private String goodsName;
	/**
	 * Prices are kept as strings, so no arithmetic happens here.
	 */
	private String salePrice;
	private String price;
	private String spec;
	private int goods_amount;
	private int hasStock;
	private int is_buy;
	/**
	 * Stored and returned as the same map, so changes a caller makes show through here.
	 */
	private Map<String, Object> promotionmap;

	public int getPostID() {
		return postID;
	}
	public void setPostID(int postID) {
		this.postID = postID;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setSpec(String spec) {
		this.spec = spec;
	}
	public int getGoods_amount() {
		return goods_amount;
	}
	public void setGoods_amount(int goods_amount) {
		this.goods_amount = goods_amount;
	}
	public int getHasStock() {
		return hasStock;
	}
	public void setHasStock(int hasStock) {
		this.hasStock = hasStock;
	}
	public int getIs_buy() {
		return is_buy;
	}
	public void setIs_buy(int is_buy) {
		this.is_buy = is_buy;
	}
	public Map<String, Object> getPromotionmap() {
		return promotionmap;
	}
	public void setPromotionmap(Map<String, Object> promotionmap) {
		this.promotionmap = promotionmap;
	}
}
