/*
 * Draws a signal-strength icon of four bars rising from left to right, filled for indices below
 * level and outlined otherwise, centred in a box at most 1.5 times as wide as the view is tall.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AbsoluteLayout;

/**
 * Four rising bars; the first level bars are filled in the text colour, the others outlined.
 */
public class GpsStrengthView extends ComponentView {
	private static final int BARS = 4;
	private int level;

	public GpsStrengthView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
	}

	public void setLevel(int level) {
		this.level = level;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(backgroundColor);
		// For example, a 300×100 view gives side 150, left 75 and barWidth 25, so the bars start
		// at x 75, 112.5, 150 and 187.5.
		float side = Math.min(w, h * 1.5f);
		float left = (w - side) / 2;
		float barWidth = side / (BARS * 1.5f);
		paint.setColor(textColor);
		paint.setStrokeWidth(Math.max(2, barWidth / 8));
		for (int i = 0; i < BARS; i++) {
			// A level of 0 or below outlines every bar; a level of 4 or above fills every bar.
			paint.setStyle(i < level ? Paint.Style.FILL : Paint.Style.STROKE);
			float x = left + i * barWidth * 1.5f;
			canvas.drawRect(x, h - h * 0.9f * (i + 1) / BARS, x + barWidth, h - 2, paint);
		}
		paint.setStrokeWidth(1);
		drawResizeHandle(canvas);
	}
}
