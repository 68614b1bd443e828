package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AbsoluteLayout;

import com.garretra.middletier.utility.GraphicsUtils;

/**
 * The bearing: an arrow in the text colour turned to the bearing (a sample 45 degrees in designs)
 * with the degrees beside it; "--" while no bearing is known.
 */
public class BearingView extends ComponentView {
	private boolean bearingAvailable = false;
	private float bearing = 45;

	public BearingView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
		setCalcSizeText("888°");
	}

	public void setBearingAvailable(boolean bearingAvailable) {
		this.bearingAvailable = bearingAvailable;
		// The (int) cast truncates, so 359.9 degrees shows as 359.
		text = bearingAvailable ? (int) bearing + "°" : "--";
		invalidate();
	}

	@Override
	protected void fitText(int maxWidth, int maxHeight) {
		// The arrow fills a square of the view's height on the left, so the text gets the width
		// less that square.
		super.fitText(maxWidth - maxHeight, maxHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(backgroundColor);
		paint.setColor(textColor);
		float r = h / 2f * 0.9f;
		if (bearingAvailable) {
			// drawTriangle takes a maths angle (from east, counter-clockwise) and the bearing is
			// clockwise from north.
			float alpha = (float) Math.toRadians(90 - bearing);
			GraphicsUtils.drawTriangle(h / 2f, h / 2f, alpha, r, r * 0.7f, paint, canvas);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(2, h / 30f));
			// An empty ring stands in for the arrow while no bearing is known.
			canvas.drawCircle(h / 2f, h / 2f, r * 0.7f, paint);
			paint.setStrokeWidth(1);
		}
		viewWidth = w;
		viewHeight = h;
		if (!sizeFitted) {
			fitText(w, h);
			sizeFitted = true;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(typeFace);
		paint.setTextSize(textSize);
		// The text starts at x = h, right of the arrow's square.
		canvas.drawText(text, h, h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
		drawResizeHandle(canvas);
	}
}
