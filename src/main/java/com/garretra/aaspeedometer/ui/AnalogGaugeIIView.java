package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.AbsoluteLayout;

/**
 * The second analog speedometer (pro): a half-round scale over a wide band that fills up to the
 * sample value, with the value in digits under the needle.
 */
public class AnalogGaugeIIView extends AnalogGaugeView {

	public AnalogGaugeIIView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
		// From west clockwise to east: the upper half of the circle.
		startAngle = 180;
		sweepAngle = 180;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(backgroundColor);
		// The half dial needs height for only one radius. For a 400x200 view, r = min(200, 160) *
		// 0.95 = 152 and cy = 10 + 152 = 162.
		float r = Math.min(w / 2f, h * 0.8f) * 0.95f;
		float cx = w / 2f;
		float cy = h * 0.05f + r;
		float band = r * 0.12f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(band);
		paint.setColor(textColor);
		paint.setAlpha(90);
		// Inset by the band width, so the thick band lies inside the scale's outline.
		RectF oval = new RectF(cx - r + band, cy - r + band, cx + r - band, cy + r - band);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
		paint.setAlpha(255);
		canvas.drawArc(oval, startAngle, sweepAngle * value / maxValue, false, paint);
		drawDial(canvas, cx, cy, r);
		paint.setTextSize(r / 3);
		// The min keeps the digits inside a low view.
		drawCentredText(canvas, String.valueOf((int) value), cx, Math.min(h - r / 5, cy + r / 4));
		drawResizeHandle(canvas);
	}
}
