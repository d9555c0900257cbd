/*
 * Its string form is always {}, an empty JSON object.
 */
package com.jallero.trade;

public class UserOrder {
	@Override
	public String toString() {
		return "{}";
	}
}
