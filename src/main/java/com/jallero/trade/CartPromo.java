/*
 * Holds a boxed promotion id, which can be null, with only a getter.
 */
package com.jallero.trade;

public class CartPromo {
	private Integer promotionID;

	public Integer getPromotionID() {
		return promotionID;
	}
}
