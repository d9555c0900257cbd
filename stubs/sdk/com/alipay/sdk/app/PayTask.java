// Stand-in for Alipay's PayTask (billing): pay() answers a payment cancelled by the user, unless a test set another answer with setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String CANCELLED = "resultStatus={6001};result={};memo={用户中途取消}";
	private static volatile String testResult;

	public PayTask(Activity activity) {
	}
	/**
	 * Returns at once; Alipay's pay blocks until the user finishes.
	 */
	public String pay(String orderInfo) {
		String result = testResult;
		return result != null ? result : CANCELLED;
	}
	public static void setResultForTest(String result) {
		testResult = result;
	}
}
