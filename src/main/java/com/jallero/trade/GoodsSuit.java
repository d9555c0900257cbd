/*
 * Plain holder for a product suit: its ID, name, display image, item count and a ProductFlag
 * purchase marker. It has no logic; each field has a getter and setter, and the fields are
 * declared after their accessors.
 */
package com.jallero.trade;

/**
 * 商品套装<br/>
 * 保存商品套装标识，商品套装信息。
 * 
 */

public class GoodsSuit {
	/**
	 * 套装标识
	 */
	private int suitID;

	public int getSuitID() {
		return suitID;
	}

	public void setSuitID(int suitID) {
		this.suitID = suitID;
	}

	/**
	 * 套装名称
	 */
	private String suitName;

	public String getSuitName() {
		return suitName;
	}

	public void setSuitName(String suitName) {
		this.suitName = suitName;
	}

	public String getSuitImg() {
		return suitImg;
	}

	public void setSuitImg(String suitImg) {
		this.suitImg = suitImg;
	}

	public int getSuitNum() {
		return suitNum;
	}

	public void setSuitNum(int suitNum) {
		this.suitNum = suitNum;
	}

	public ProductFlag getSuitFlag() {
		return suitFlag;
	}

	public void setSuitFlag(ProductFlag suitFlag) {
		this.suitFlag = suitFlag;
	}

	/**
	 * 套装商品展示图
	 */
	private String suitImg;

	/**
	 * 套装商品数量
	 */
	private int suitNum;

	/**
	 * 套装商品购买标识
	 */
	private ProductFlag suitFlag;

}
