/*
 * Adds only a serial version id to the fields it inherits.
 */
package com.jallero.trade;

/**
 * A goods line of a combo (suit): the same fields as a general goods line of the checkout.
 */
public class SuitGoodsInfoEntity extends JSCommenEntity {
	private static final long serialVersionUID = 1L;
}
