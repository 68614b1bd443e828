package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AbsoluteLayout;

import com.garretra.middletier.utility.GraphicsUtils;

/**
 * A compass card turned by the heading: a ring with N, E, S and W in the text colour and a
 * red-tipped needle that points north.
 */
public class CompassView extends ComponentView {
	private static final String[] POINTS = {"N", "E", "S", "W"};
	private float degree;

	public CompassView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
	}

	/** The heading in degrees clockwise from north; the card turns the other way. */
	public void setDegree(float degree) {
		this.degree = degree;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.95f;
		canvas.drawColor(backgroundColor);
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(2, r / 25));
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(typeFace);
		paint.setTextSize(r / 3.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < POINTS.length; i++) {
			// These are screen angles with y down, where -90 is up, so with heading 0 the N sits
			// on top. Heading 90 moves N to -180, the left.
			double a = Math.toRadians(i * 90 - degree - 90);
			canvas.drawText(POINTS[i], cx + (float) Math.cos(a) * r * 0.75f,
					cy + (float) Math.sin(a) * r * 0.75f - (paint.ascent() + paint.descent()) / 2, paint);
		}
		paint.setTextAlign(Paint.Align.LEFT);
		// A maths angle, as drawTriangle takes. Heading 90 gives 180, pointing left like the N
		// label.
		float north = (float) Math.toRadians(90 + degree);
		// The tail goes first in the text colour, so the red north half drawn after it lies on
		// top.
		GraphicsUtils.drawTriangle(cx, cy, north + (float) Math.PI, r * 0.5f, r * 0.12f, paint, canvas);
		paint.setColor(0xFFDD4E42);
		GraphicsUtils.drawTriangle(cx, cy, north, r * 0.5f, r * 0.12f, paint, canvas);
		drawResizeHandle(canvas);
	}
}
