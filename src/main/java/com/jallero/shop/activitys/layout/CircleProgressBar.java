/*
 * Draws a grey full ring and an orange arc whose sweep follows the progress, then moves the given
 * point image to the arc's end. Both setters store the progress and the image and ask for a
 * redraw: setProgress from the UI thread, setProgressNotInUiThread from any thread through
 * postInvalidate. The image's translation is only updated when onDraw runs.
 */
package com.jallero.shop.activitys.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A ring filled clockwise from the top by the download progress (0-100). The point image,
 * laid out at the ring's top, is moved along the ring to the end of the arc.
 */
public class CircleProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int progress;
	private ImageView pointImg;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress, ImageView pointImg) {
		this.progress = progress;
		this.pointImg = pointImg;
		invalidate();
	}

	public void setProgressNotInUiThread(int progress, ImageView pointImg) {
		this.progress = progress;
		this.pointImg = pointImg;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is one fifteenth of the width, and the radius leaves room for it so the ring
		// fits the smaller side; a 150 px square gets stroke 10 and radius 70.
		float stroke = getWidth() / 15f;
		float r = (Math.min(getWidth(), getHeight()) - stroke) / 2;
		oval.set(getWidth() / 2 - r, getHeight() / 2 - r, getWidth() / 2 + r, getHeight() / 2 + r);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(255, 80, 0));
		// Progress 25 gives an angle of π/2, so the translation becomes (r, r), moving the image
		// from the ring's top to its right side.
		double angle = 2 * Math.PI * progress / 100;
		// Starts at -90 degrees (12 o'clock) and sweeps 3.6 degrees per percent, so 100 covers the
		// whole circle.
		canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
		if (pointImg != null) {
			pointImg.setTranslationX((float) (r * Math.sin(angle)));
			pointImg.setTranslationY((float) (r * (1 - Math.cos(angle))));
		}
	}
}
