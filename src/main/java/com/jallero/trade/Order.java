/*
 * An order whose fingerprint starts empty and whose JSON text is always {}.
 */
package com.jallero.trade;

public class Order {
	private String fingerPrint = "";

	public String getFingerPrint() {
		return fingerPrint;
	}
	public String toJSONString() {
		return "{}";
	}
}
