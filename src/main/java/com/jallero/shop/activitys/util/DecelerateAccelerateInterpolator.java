/*
 * Maps animation progress through two mirrored power curves that meet at 0.5: it decelerates over
 * the first half and accelerates over the second, with the exponent 2·mFactor.
 */
package com.jallero.shop.activitys.util;

import android.view.animation.Interpolator;

public class DecelerateAccelerateInterpolator implements Interpolator {

	private float mFactor = 1.0F;

	public DecelerateAccelerateInterpolator() {
	}

	/**
	 * 
	 * @param factor
	 *             减速的因素 factor越大减速度也就越快
	 */
	public DecelerateAccelerateInterpolator(float factor) {
		mFactor = factor;
	}

	@Override
	public float getInterpolation(float input) {
		float result;
		if (input < 0.5) {
			// For example, input 0.25 with factor 1 gives (1 − 0.5²)/2 = 0.375.
			result = (float) (1.0 - Math.pow(1.0f - 2.0f * input, 2.0f * mFactor)) / 2.0f;
		} else {
			result = (float) Math.pow((input - 0.5) * 2, 2.0f * mFactor) / 2.0f + 0.5f;
		}
		return result;
	}
}
