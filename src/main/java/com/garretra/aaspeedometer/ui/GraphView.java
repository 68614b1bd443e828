/*
 * Draws a graph component: two axes in the text colour always, and, only when showSample is set, a
 * fixed sample series scaled to the view as a filled, outlined curve in the graph colour. With
 * showDistance the series becomes the running total of the sample speeds, so the curve only rises.
 * Each setter invalidates, so a change repaints at once.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.AbsoluteLayout;

/**
 * A speed profile, or with showDistance a distance profile, over time: axes in the text colour and
 * the curve, filled below, in the graph colour. With showSample it draws a sample trip, as designs do.
 */
public class GraphView extends ComponentView {
	private static final float[] SAMPLE_SPEEDS = {0, 25, 40, 52, 48, 61, 74, 66, 42, 55, 70, 35, 0};
	private boolean showSample = false;
	private boolean showDistance = false;
	private int graphColor;

	public GraphView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
	}

	public void setShowSample(boolean showSample) {
		this.showSample = showSample;
		invalidate();
	}

	public void setShowDistance(boolean showDistance) {
		this.showDistance = showDistance;
		invalidate();
	}

	public void setGraphColor(int graphColor) {
		this.graphColor = graphColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(backgroundColor);
		float stroke = Math.max(2, h / 40f);
		if (showSample) {
			float[] values = new float[SAMPLE_SPEEDS.length];
			float max = 0;
			for (int i = 0; i < values.length; i++) {
				// With showDistance the running total goes 0, 25, 65, 117 and ends at 568, so max
				// is the last value; otherwise max is the peak of 74.
				values[i] = showDistance ? (i > 0 ? values[i - 1] : 0) + SAMPLE_SPEEDS[i] : SAMPLE_SPEEDS[i];
				max = Math.max(max, values[i]);
			}
			Path path = new Path();
			path.moveTo(stroke, h - stroke);
			for (int i = 0; i < values.length; i++) {
				// x spreads the 13 points evenly between the stroke insets; y puts max on the top
				// inset and 0 on the bottom one, so a value of 74 out of a max of 74 lands at y =
				// stroke.
				path.lineTo(stroke + (w - 2 * stroke) * i / (values.length - 1), h - stroke - (h - 2 * stroke) * values[i] / max);
			}
			// Closing the path back along the baseline gives the area under the curve for the
			// fill; the same path is then stroked, so the baseline is outlined as well.
			path.lineTo(w - stroke, h - stroke);
			path.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(graphColor);
			// setColor takes its alpha from graphColor, so alpha is set after it: 110 for a
			// translucent fill, then back to 255 for the outline.
			paint.setAlpha(110);
			canvas.drawPath(path, paint);
			paint.setAlpha(255);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke);
			canvas.drawPath(path, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(textColor);
		canvas.drawLine(stroke, 0, stroke, h - stroke, paint);
		canvas.drawLine(stroke, h - stroke, w, h - stroke, paint);
		paint.setStrokeWidth(1);
		drawResizeHandle(canvas);
	}
}
