/*
 * Draws a round analog speedometer. onDraw fills the background, centres a dial of 95% of half the
 * smaller side, and hands the centre and radius to drawDial, which AnalogGaugeIIView also calls
 * with its own geometry. drawDial and drawCentredText share the inherited paint, so each sets the
 * style and alignment it needs. startAngle, sweepAngle and maxValue fix where every tick and the
 * needle fall.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.AbsoluteLayout;

import com.garretra.middletier.utility.GraphicsUtils;

/**
 * A round analog speedometer: a 240 degree scale from 0 to maxValue with numbered ticks and a
 * needle at the sample value, all in the text colour.
 */
public class AnalogGaugeView extends ComponentView {
	protected int maxValue = 160;
	protected float value = 60;
	/** Where the scale starts, in degrees clockwise from east, and how far it runs. */
	protected float startAngle = 150;
	protected float sweepAngle = 240;

	public AnalogGaugeView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(backgroundColor);
		float r = Math.min(w, h) / 2f * 0.95f;
		drawDial(canvas, w / 2f, h / 2f, r);
		drawResizeHandle(canvas);
	}

	protected void drawDial(Canvas canvas, float cx, float cy, float r) {
		paint.setColor(textColor);
		paint.setTypeface(typeFace);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(2, r / 40));
		canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), startAngle, sweepAngle, false, paint);
		paint.setTextSize(r / 6);
		for (int v = 0; v <= maxValue; v += 10) {
			// Maps a scale value to an angle. With the defaults, v = 80 gives 150 + 240 * 80 / 160
			// = 270 degrees, which is straight up on the y-down canvas. maxValue must be positive.
			double a = Math.toRadians(startAngle + sweepAngle * v / maxValue);
			// Every multiple of 20 gets a longer tick and a number at 0.68 r.
			float inner = v % 20 == 0 ? r * 0.85f : r * 0.92f;
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
					cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
			if (v % 20 == 0) {
				paint.setStyle(Paint.Style.FILL);
				drawCentredText(canvas, String.valueOf(v), cx + (float) Math.cos(a) * r * 0.68f, cy + (float) Math.sin(a) * r * 0.68f);
			}
		}
		paint.setStrokeWidth(1);
		double needle = Math.toRadians(startAngle + sweepAngle * value / maxValue);
		GraphicsUtils.drawTrapezoid(cx, cy, (float) needle, r * 0.8f, r * 0.1f, r * 0.08f, paint, canvas);
		canvas.drawCircle(cx, cy, r * 0.06f, paint);
	}

	protected void drawCentredText(Canvas canvas, String label, float x, float y) {
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		// Shifting the baseline by half of ascent plus descent centres the glyphs on y. The
		// alignment is then reset to LEFT for later users of the shared paint.
		canvas.drawText(label, x, y - (paint.ascent() + paint.descent()) / 2, paint);
		paint.setTextAlign(Paint.Align.LEFT);
	}
}
