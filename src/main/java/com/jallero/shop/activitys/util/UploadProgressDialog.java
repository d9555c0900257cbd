/*
 * Draws a grey ring, an orange arc for the progress and the percentage as text centred inside. The
 * stroke, radius and text size are all worked out from the view's size on every draw.
 */
package com.jallero.shop.activitys.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The avatar upload's progress: a ring filled to the percentage, with the percentage inside.
 * setProgress may be called from any thread.
 */
public class UploadProgressDialog extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int progress;

	public UploadProgressDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate queues the redraw on the UI thread, which is why any thread may call
		// this.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 120 px square gets stroke 10 and radius 55.
		float stroke = getWidth() / 12f;
		float r = (Math.min(getWidth(), getHeight()) - stroke) / 2;
		oval.set(getWidth() / 2 - r, getHeight() / 2 - r, getWidth() / 2 + r, getHeight() / 2 + r);
		// Set on every draw because the text step below leaves the paint in FILL style.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(255, 80, 0));
		// Starts at 12 o'clock and sweeps 3.6 degrees per percent, so 50 fills half the ring.
		canvas.drawArc(oval, -90, progress * 3.6f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// Lowering the baseline by r/6 roughly centres text of size r/2 vertically.
		canvas.drawText(progress + "%", getWidth() / 2, getHeight() / 2 + r / 6, paint);
	}
}
