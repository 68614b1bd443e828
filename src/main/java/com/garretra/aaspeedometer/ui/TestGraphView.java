/*
 * Plots one test's speed against elapsed time as a line inside white axes on black. setData
 * converts every track point's speed into the requested unit and keeps each point's time and the
 * overall peak. onDraw then scales time across the width and speed, up to that peak, across the
 * height, and labels the peak, zero and the total seconds. setData does not invalidate, so new
 * data appears on the next redraw.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.middletier.utility.GraphicsUtils;
import com.garretra.middletier.utility.TimeUtils;

import java.util.ArrayList;

/**
 * Speed over time of one acceleration test. The track comes from DatabaseHelper.getTrackPoints,
 * which loads each point's speed (m/s) into the bearing field, so that is the value plotted.
 */
public class TestGraphView extends View {
	private Paint paint;
	float[] speeds = new float[0];
	long[] times = new long[0];
	float maxSpeed = 0;
	/**
	 * Holds the label of the last converted point, so it stays empty for an empty track.
	 */
	String unitLabel = "";

	public TestGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(GraphicsUtils.dpToPx(14, context));
	}

	/**
	 * Takes each point's speed in the given unit (the codes of UnitConversions.speedInUnit).
	 */
	public void setData(ArrayList<LocationFix2> track, int unit) {
		speeds = new float[track.size()];
		times = new long[track.size()];
		maxSpeed = 0;
		for (int i = 0; i < track.size(); i++) {
			StatusInfo speedInfo = UnitConversions.speedInUnit(track.get(i).getSpeed(), unit);
			speeds[i] = (float) speedInfo.getValue();
			times[i] = track.get(i).getTime();
			maxSpeed = Math.max(maxSpeed, speeds[i]);
			unitLabel = speedInfo.getLabel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		// The margins are three text sizes wide so the labels fit outside the plot; a text size of
		// 42 px gives 126 px on the left, top and bottom and 63 px on the right.
		float margin = paint.getTextSize() * 3;
		float left = margin, top = margin, right = getWidth() - margin / 2, bottom = getHeight() - margin;

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);
		// With no data, only the axes are drawn.
		if (speeds.length == 0)
			return;

		long totalTime = times[times.length - 1] - times[0];
		// When every point has speed 0, the peak would make y divide by zero, so 1 is used instead
		// and the line lies on the time axis.
		float scaleMax = maxSpeed > 0 ? maxSpeed : 1;
		canvas.drawText(TimeUtils.formatDouble(maxSpeed) + " " + unitLabel, 4, top - 8, paint);
		canvas.drawText("0", 4, bottom, paint);
		canvas.drawText(TimeUtils.formatDouble(totalTime / 1000f) + " s", right - margin, bottom + margin / 2, paint);

		Path path = new Path();
		for (int i = 0; i < speeds.length; i++) {
			// When every time is equal, including the case of a single point, points are spread by
			// index instead; Math.max keeps a lone point at x = left instead of dividing by zero.
			float x = left + (right - left) * (totalTime > 0 ? (times[i] - times[0]) / (float) totalTime
					: i / (float) Math.max(1, speeds.length - 1));
			float y = bottom - (bottom - top) * speeds[i] / scaleMax;
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}
		paint.setColor(Color.rgb(0x59, 0xD9, 0xA4));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
	}
}
