/*
 * Rounds decimal text half up to two places, e.g. "12.345" gives "12.35", without passing through
 * double.
 */
package com.jallero.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FloatUtils {

	/**
	 * A money amount with two decimals, e.g. "12.5" gives "12.50".
	 */
	public static String format(String amount) {
		return new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
