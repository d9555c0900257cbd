/*
 * Splits the reply on ";" and keeps the brace-enclosed values of resultStatus and result; memo is
 * ignored.
 */
package com.jallero.partner.alipay;

/**
 * The reply of PayTask.pay: resultStatus={...};result={...};memo={...}
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			// "resultStatus" also starts with "result", so this test must come first or the status
			// would land in result.
			if (part.startsWith("resultStatus")) {
				resultStatus = getValue(part);
			} else if (part.startsWith("result")) {
				result = getValue(part);
			}
		}
	}

	private static String getValue(String part) {
		// Example: "result={a=b}" gives "a=b". A part without "={" or "}" makes substring throw
		// StringIndexOutOfBoundsException.
		return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
