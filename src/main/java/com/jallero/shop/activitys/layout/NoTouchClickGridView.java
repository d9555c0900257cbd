/*
 * Inherits the full-height measuring of MyGridView and refuses every touch event.
 */
package com.jallero.shop.activitys.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A fully expanded grid that takes no touches, so a click on it goes to the row around it.
 */
public class NoTouchClickGridView extends MyGridView {

	public NoTouchClickGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without dispatching means no child sees the event, and it falls back to
		// the parent's own touch handling.
		return false;
	}
}
