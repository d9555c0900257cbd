/*
 * Builds a rounded background in code and applies the text, colours and padding together in one
 * setFlag call.
 */
package com.jallero.shop.activitys.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small rounded tag: text, text colour, border colour and fill colour as "#rrggbb" or
 * "#aarrggbb".
 */
public class FlagTextView extends TextView {

	public FlagTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlag(String text, String textColor, String borderColor, String backgroundColor) {
		// Sizes are dp scaled by density: at density 2 the corners are 6 px, the border 2 px and
		// the side padding 6 px.
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(3 * density);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so every
		// colour passed in must be valid.
		bg.setStroke((int) density, Color.parseColor(borderColor));
		bg.setColor(Color.parseColor(backgroundColor));
		setBackgroundDrawable(bg);
		setPadding((int) (3 * density), 0, (int) (3 * density), 0);
		setTextColor(Color.parseColor(textColor));
		setText(text);
	}
}
