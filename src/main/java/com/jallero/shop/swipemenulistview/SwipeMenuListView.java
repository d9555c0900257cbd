/*
 * A ListView subclass that adds only the constructor used by layout inflation.
 */
package com.jallero.shop.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Used as a plain ListView: the code calls no swipe-menu member.
 */
public class SwipeMenuListView extends ListView {

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
