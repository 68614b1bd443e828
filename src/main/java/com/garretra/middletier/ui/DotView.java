/*
 * Draws a grey circle as large as fits the view, then a circle of the set colour at 85% of that
 * radius, leaving a grey rim 15% of the radius wide.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round swatch of one colour with a grey rim, e.g. beside a colour setting.
 */
public class DotView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int color;

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A 40×60 view gives r = 20 and an inner radius of 17.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
		paint.setColor(color);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.85f, paint);
	}
}
