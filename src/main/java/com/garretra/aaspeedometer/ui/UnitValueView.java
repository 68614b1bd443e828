package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AbsoluteLayout;

import com.garretra.middletier.utility.GraphicsUtils;

import app.resources.text.IntPair;

/**
 * A value with its unit after it at half the size (speed, distance, altitude, odometer). The value
 * gets three fifths of the width while the unit shows, all of it when the unit is hidden.
 */
public class UnitValueView extends ComponentView {
	private String unit = "";
	private boolean hideUnit = false;

	public UnitValueView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
	}

	public void setUnit(String unit) {
		this.unit = unit;
		invalidate();
	}

	public void setHideUnit(boolean hideUnit) {
		this.hideUnit = hideUnit;
		// Refitted at once because hiding the unit changes the width the value may use.
		fitText(viewWidth, viewHeight);
		invalidate();
	}

	@Override
	protected void fitText(int maxWidth, int maxHeight) {
		// E.g. 200 px wide fits the value into 120 px, leaving 80 for the unit.
		super.fitText(hideUnit ? maxWidth : maxWidth * 3 / 5, maxHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Kept so setHideUnit can refit outside onDraw.
		viewWidth = getWidth();
		viewHeight = getHeight();
		canvas.drawColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(typeFace);
		paint.setColor(textColor);
		// Fitting runs once, until sizeFitted is cleared.
		if (!sizeFitted) {
			fitText(viewWidth, viewHeight);
			sizeFitted = true;
		}
		paint.setTextSize(textSize);
		IntPair size = GraphicsUtils.measureTextBounds(text, paint);
		// Centres the text by its measured height: a 100 px view and 60 px text give a baseline of
		// 80.
		float baseline = viewHeight - (viewHeight - size.getSecond()) / 2f;
		canvas.drawText(text, 0, baseline, paint);
		if (!hideUnit) {
			paint.setTextSize(textSize / 2);
			// The unit starts textSize / 8 after the value's measured width, on the same baseline.
			canvas.drawText(unit, size.getFirst() + textSize / 8, baseline, paint);
		}
		drawResizeHandle(canvas);
	}
}
