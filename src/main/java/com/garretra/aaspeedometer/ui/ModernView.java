/*
 * Draws a full-screen speedometer: a 266-degree tick scale with labels, the current speed as large
 * text with a needle and a filled arc, an inner compass ring with a bearing triangle, the
 * distance, and labelled boxes for maximum and moving-average speed, altitude, accuracy, battery
 * and elapsed time. onDraw sets gpsActive from the GPSManager singleton, then calls drawScaledDial
 * when the view is at least as wide as tall and drawFixedDial otherwise. Each of those first calls
 * updateData to refresh the StatusInfo fields, then concatenates the static scaleMatrix so that
 * all later drawing uses a 480-point design space around the dial, flipped vertically in HUD mode.
 * One Paint and fields such as maxValue, tickLength, textOffset and labelPadding are overwritten
 * as a frame proceeds, so the order of steps inside each draw method matters. drawStatusMessage
 * runs last and draws its banner in raw pixels under its own matrix.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.WindowManager;

import com.garretra.aaspeedometer.GPSManager;
import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.middletier.utility.FontCache;
import com.garretra.middletier.utility.TimeUtils;
import com.garretra.middletier.utility.GraphicsUtils;
import app.resources.text.IntPair;
import app.resources.text.ResourceStrings;

public class ModernView extends HudView {

	/**
	 * Static, so every instance shares it; initResources reloads it from Settings2 on each
	 * construction. It fills the view and the compass disc, and is passed as the background colour
	 * to drawTextWithColor.
	 */
	public static int			backgroundColor;

	/**
	 * Runs initResources so the Paint, fonts and label strings exist before the first onDraw.
	 */
	public ModernView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initResources();
	}

	private String	maxSpeedLabel;
	private String	movingAvgLabel;
	/**
	 * digitalTypeface and customTypeface are loaded once in initResources; valueTypeface is
	 * assigned only in drawFixedDial, from the paint's base face or the digital face, and keeps
	 * that value across frames of either layout.
	 */
	Typeface		digitalTypeface, customTypeface, valueTypeface;
	Paint			paint;

	/**
	 * Dial centre in design points; both draw methods set it again each frame, the portrait layout
	 * to 240 by 240.
	 */
	float			centerX				= 120, centerY = 120;
	/**
	 * Degrees, clockwise from the positive x axis as Canvas arcs measure them with y pointing
	 * down: -223 is the same direction as 137, lower left, and 43 is lower right, so the
	 * 266-degree scale leaves a 94-degree gap at the bottom.
	 */
	float			startAngle			= -223;
	float			endAngle			= 43;
	/**
	 * maxValue is reset each frame from Settings2.getMaxSpeed and doubled until it covers the
	 * current speed; minValue stays 0 in the shown code.
	 */
	float			minValue			= 0, maxValue;
	/**
	 * Both draw methods set this to 480 / 2 - margin = 220 points.
	 */
	float			radius				= 120;
	/**
	 * Overwritten per tick: 22, 19 or 16 on the main scale, 6 or 4 on the compass ring.
	 */
	float			tickLength			= 5;
	/**
	 * Starts at 5; both draw methods set it to 2 before their info boxes and never set it back, so
	 * the boxes drawn earlier in a frame use 5 only on the very first frame.
	 */
	int				labelPadding		= 5;
	int				viewWidth, viewHeight;
	int				margin				= 20;
	RectF			arcRect				= new RectF();
	private String	altitudeLabel;
	private String	accuracyLabel;
	private String	batteryLabel;
	private String	elapsedTimeLabel;
	public boolean	useCustomFont;
	int				valueTextSize		= 12;
	int				valueTextHeight		= 40;
	int				unitTextSize		= 12;
	int				unitOffset			= 25;
	/**
	 * Milliseconds of the last battery read; starting at 0 makes the first eligible frame read it,
	 * and later reads wait at least 60 seconds.
	 */
	long			lastBatteryTime		= 0;
	int				batteryLevel;
	/**
	 * 0 with the custom font and 4 otherwise; added to value text sizes and heights and taken off
	 * text y positions.
	 */
	public int		textOffset;

	/**
	 * Landscape layout: the dial is centred across the width and the four info boxes sit in the
	 * corners of the virtual window.
	 */
	private void drawScaledDial(Canvas canvas) {

		// All values here are in points

		updateData();
		// Reset from the setting every frame; with a speed above it, the doubling below ends only
		// when the setting is positive.
		maxValue = Settings2.getMaxSpeed();
		// Doubling until the speed fits keeps the needle and the current-speed arc within
		// endAngle: a max of 100 at speed 250 becomes 200, then 400.
		while (currentSpeed.getValue() > maxValue) {
			maxValue *= 2;
		}

		viewWidth = getWidth();
		viewHeight = getHeight();

		// Swap width and height, so that gaugeSize below is taken from the short side with margin scaled
		// by the old height.
		int t = viewWidth;
		viewWidth = viewHeight;
		viewHeight = t;

		float w = 480;
		float h = 480;

		radius = Math.min(w, h) / 2 - margin;

		// Example for an 800 by 480 view: after the swap viewWidth is 480, so gaugeSize is 240 -
		// 20·480/480 = 220 pixels.
		float gaugeSize = Math.min(viewWidth, viewHeight) / 2 - (margin * viewWidth) / w;
		// The dial reaches radius above the centre and radius·|sin(startAngle)| below it, plus 5.
		// Scale so this full height fits twice gaugeSize. With startAngle -223, |sin| is about 0.682, so
		// the height in points is about 220 + 150 + 5.
		float scale = (float) (2 * (gaugeSize / radius) * radius / (radius + (Math.abs(radius * Math.sin(startAngle * Math.PI / 180))) + 5));

		// Continuing the example, scale is 440 / 375, about 1.173, so the virtual window is about
		// 682 by 409 points and centerX about 341.
		float virtualWindowWidth = getWidth() / scale;
		float virtualWindowHeight = getHeight() / scale;

		centerX = virtualWindowWidth / 2;
		// The centre stays 240 points down, so the scale's top at centerY - radius is 20 points
		// from the top edge.
		centerY = 240;
		if (getHudMode()) {
			// Mirroring x, shifting back by the view width and turning 180 degrees about the view
			// centre add up to a vertical flip of the whole picture.
			scaleMatrix.setScale(-scale, scale);
			scaleMatrix.postTranslate(getWidth(), 0);
			scaleMatrix.postRotate(180, getWidth() / 2, getHeight() / 2);
		} else {
			// setScale replaces the whole matrix, so nothing from an earlier frame or the other
			// layout carries over in either branch.
			scaleMatrix.setScale(scale, scale); // normal

		}

		// From here on every coordinate is in design points; drawStatusMessage saves this matrix
		// and puts it back around its banner.
		canvas.concat(scaleMatrix);
		setBackgroundColor(backgroundColor);

		// angle step between two ticks, in radians
		double tickStep = endAngle - startAngle;
		// Spread the span of startAngle to endAngle over 130 steps, so 131 ticks are drawn. With
		// -223 and 43 that is 266 degrees, about 0.0357 rad per step.
		tickStep = tickStep * (Math.PI / 180) / 130;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		// Draw the arc
		paint.setColor(arcColor);
		// The outer arc runs 4 points outside radius, clear of the ticks, which start at radius.
		arcRect.bottom = centerY + radius + 4;
		arcRect.left = centerX - radius - 4;
		arcRect.right = centerX + radius + 4;
		arcRect.top = centerY - radius - 4;
		canvas.drawArc(arcRect, startAngle, endAngle - startAngle, false, paint);

		int offset = 0;
		// When on, the max and moving-average arcs take a ring just inside radius, and offset
		// moves the ticks, labels and current-speed arc 6 points inward.
		if (showAvgMaxArc) {
			if (maxSpeed.getValue() > 0) {
				// Map a speed linearly onto the arc in degrees, from startAngle at minValue to
				// endAngle at maxValue. Note that drawArc takes a sweep, so the start is taken
				// off again below.
				float angle = startAngle + (Math.min(maxSpeed.getValue(), maxValue) / (maxValue - minValue)) * (endAngle - startAngle);
				arcRect.bottom = centerY + radius - 3;
				arcRect.left = centerX - radius + 3;
				arcRect.right = centerX + radius - 3;
				arcRect.top = centerY - radius + 3;
				paint.setColor(maxArcColor);
				paint.setStrokeWidth(6);
				paint.setStyle(Paint.Style.STROKE);
				offset = 6;
				// angle·π/180·180/π is angle again, so the sweep is angle - startAngle in degrees:
				// with maxValue 200 and a max speed of 100, angle is -90 and the sweep 133.
				canvas.drawArc(arcRect, startAngle, angle * 3.1415927f / 180 * 180 / 3.1415927f - startAngle, false, paint);
				{
					// Drawn after the max arc on the same ring with the same stroke, so it covers
					// the max arc where they overlap.
					angle = startAngle + (movingAvgSpeed.getValue() / (maxValue - minValue)) * (endAngle - startAngle);
					paint.setColor(movingArcColor);
					canvas.drawArc(arcRect, startAngle, angle * 3.1415927f / 180 * 180 / 3.1415927f - startAngle, false, paint);
				}
			}
		}

		paint.setStyle(Paint.Style.FILL);
		// Draw the scale ticks and labels
		paint.setTextSize(19);
		// Example: maxValue 200 and speed 50 give -223 + 0.25·266 = -156.5 degrees, about -2.731
		// rad after the next line; the needle and the current-speed arc both use this value.
		float angle = startAngle + (currentSpeed.getValue() / (maxValue - minValue)) * (endAngle - startAngle);
		angle = angle * 3.1415927f / 180;
		// Each labelled tick stands for maxValue/13, rounded for its label. With a maxValue of
		// 100, the labels read 0, 8, 15 … 92, 100.
		float labelStep = maxValue / 13;
		int tickIndex = 0;
		// The 0.0001 slack lets the last tick at endAngle be drawn even when the float sum of
		// steps lands a little past it. Every tenth tick is a major tick with a label, so the 131
		// ticks give 14 labels, 0 to 13.
		for (float tickAngle = startAngle * 3.1415927f / 180; tickAngle <= endAngle * Math.PI / 180 + 0.0001; tickAngle += tickStep, tickIndex++) {

			if (tickIndex % 10 == 0) {
				tickLength = 22;
				paint.setColor(0xFF32A4CF);
				paint.setStrokeWidth(4);
			} else if (tickIndex % 5 == 0) {
				tickLength = 19;
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(3);
			} else {
				tickLength = 16;
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(2);
			}

			// Each tick runs inward from radius - offset by tickLength; the label anchor sits 4
			// points beyond its inner end.
			float startX = (float) (centerX + (radius - offset) * Math.cos(tickAngle));
			float startY = (float) (centerY + (radius - offset) * Math.sin(tickAngle));
			float endX = (float) (centerX + (radius - offset - tickLength) * Math.cos(tickAngle));
			float endY = (float) (centerY + (radius - offset - tickLength) * Math.sin(tickAngle));
			float labelX = (float) (centerX + (radius - offset - tickLength - 4) * Math.cos(tickAngle));
			float labelY = (float) (centerY + (radius - offset - tickLength - 4) * Math.sin(tickAngle));

			canvas.drawLine(startX, startY, endX, endY, paint);

			if (tickIndex % 10 == 0) {
				// tickIndex / 10 is exact here, since only multiples of 10 reach this branch.
				String label = "" + Math.round(tickIndex / 10 * labelStep);
				IntPair stringSize = GraphicsUtils.measureText(label, paint);
				float labelWidth = stringSize.getFirst();
				float labelHeight = stringSize.getSecond();

				// 10000 means no limit on that axis: when cos or sin is 0 the ray never meets that
				// pair of box edges.
				double xIntercept = 10000, yIntercept = 10000;
				// Each intercept divides the label's half width or half height by the matching
				// direction component. At -223 degrees, cos -0.731 and sin 0.682, a 10 by 14 label
				// gives 6.84 and 10.26, so dist is 6.84 and the side edge meets the ray first.
				if (Math.cos(tickAngle) > 0) {
					xIntercept = labelWidth / 2;
					xIntercept = xIntercept / Math.cos(tickAngle);
				} else if (Math.cos(tickAngle) < 0) {
					xIntercept = -labelWidth / 2;
					xIntercept = xIntercept / Math.cos(tickAngle);
				}
				if (Math.sin(tickAngle) > 0) {
					yIntercept = labelHeight / 2;
					yIntercept = yIntercept / Math.sin(tickAngle);
				} else if (Math.sin(tickAngle) < 0) {
					yIntercept = -labelHeight / 2;
					yIntercept = yIntercept / Math.sin(tickAngle);
				}
				// dist is the distance along the ray at which the label's bounding box first meets
				// the ray. Pulling the label in by dist keeps the text from covering its tick at any
				// angle.
				double dist = Math.min(xIntercept, yIntercept);

				paint.setColor(textColor);
				paint.setStrokeWidth(1);
				// The box centre moves dist back along the ray; drawText takes a left edge and a
				// baseline, hence - labelWidth / 2 and + labelHeight / 2.
				canvas.drawText(label, (float) (labelX - Math.cos(tickAngle) * dist - labelWidth / 2), (float) (labelY - dist * Math.sin(tickAngle) + labelHeight / 2), paint);
			}
		}

		if (useCustomFont)
			textOffset = 0;
		else
			textOffset = 4;

		paint.setColor(currentSpeed.getColor());

		String currentValueString = TimeUtils.formatDecimals(currentSpeed.getValue(), Settings2.getSpeedDecimalPlaces());

		// Five or more characters, such as 288.8, drop to size 80; 88.8 stays at 90.
		if (currentValueString.length() > 4)
			paint.setTextSize(80);
		else
			paint.setTextSize(90);
		IntPair stringSize = GraphicsUtils.measureText(currentValueString, paint);
		// valueHeight is measured with the base typeface, before any font change, and places the
		// unit label above the number.
		float valueHeight = stringSize.getSecond();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		// Kept so labels and units go back to the base face after the speed number.
		Typeface baseTypeface = paint.getTypeface();
		if (useCustomFont) {
			paint.setTypeface(customTypeface);
			// The custom font has other glyph widths, so the width is remeasured; the height from
			// the base face is kept.
			stringSize.setFirst(Math.round(paint.measureText(currentValueString)));
		}

		// Print out current speed
		if (useCustomFont) {
			paint.setTypeface(customTypeface);

			// Baseline at centerY - radius/3 - 2, about 165 points, above the compass disc.
			canvas.drawText(currentValueString, centerX - stringSize.getFirst() / 2 + 1, centerY - radius / 3 - 2, paint);
		} else {

			paint.setTypeface(digitalTypeface);
			// The digital face goes through drawTextWithColor with both the speed colour and
			// backgroundColor, 4 points higher because of textOffset.
			GraphicsUtils.drawTextWithColor(centerX - stringSize.getFirst() / 2, centerY - radius / 3 - 2 - textOffset, currentValueString, paint, canvas, currentSpeed.getColor(), backgroundColor);
		}

		String currentOutputUnit = currentSpeed.getLabel();
		paint.setTextSize(18);
		paint.setTypeface(baseTypeface);

		stringSize = GraphicsUtils.measureText(currentOutputUnit, paint);
		// Placed valueHeight above the number's baseline, plus 5, so the unit sits over the speed.
		canvas.drawText(currentOutputUnit, centerX - stringSize.getFirst() / 2 + 2, centerY - radius / 3 - valueHeight + 5, paint);

		// The current-speed ring lies 5 points inside the tick start, or 11 when the max and
		// average arcs are shown.
		arcRect.bottom = centerY + radius - 5 - offset;
		arcRect.left = centerX - radius + 5 + offset;
		arcRect.right = centerX + radius - 5 - offset;
		arcRect.top = centerY - radius + 5 + offset;

		// angle is in radians here; converting back gives the sweep in degrees, 66.5 in the
		// 50-of-200 example, within 0 to 266 while the speed lies between 0 and maxValue.
		float currentSweep = angle * 180 / 3.1415927f - startAngle;

		// Draw the arc up to the current speed
		paint.setColor(avgArcColor);
		// avgArcColor has alpha 0x88, so the ticks under this 10-point band stay visible through
		// it.
		paint.setStrokeWidth(10);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(arcRect, startAngle, currentSweep, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		// Draw max speed
		float subRadius = radius / 3 - 10;

		String maxSpeedString = TimeUtils.formatDecimals(maxSpeed.getValue(), Settings2.getSpeedDecimalPlaces());
		String maxSpeedUnit = "";

		// Called with false to measure the box first; only its height is used, to centre the box
		// on centerY.
		Point size = GraphicsUtils.drawCenteredText(maxSpeedLabel, maxSpeedString, maxSpeedUnit, paint, canvas, 0, 0, baseTypeface, valueTypeface, labelPadding, false,
				15, textOffset + 45, 15, textColor);
		float maxBoxHeight = size.y;

		// Left edge 52 points right of the compass disc.
		GraphicsUtils.drawCenteredText(maxSpeedLabel, maxSpeedString, maxSpeedUnit, paint, canvas, centerX + subRadius + 52, centerY - maxBoxHeight / 2, baseTypeface, valueTypeface, labelPadding, true,
				15, textOffset + 45, 15, textColor);

		// Draw moving average speed
		currentValueString = TimeUtils.formatDecimals(movingAvgSpeed.getValue(), Settings2.getSpeedDecimalPlaces());
		currentOutputUnit = "";

		// Measure first, so the moving average box can be right-aligned at avgBoxWidth to the left of the
		// compass.
		size = GraphicsUtils.drawCenteredText(movingAvgLabel, currentValueString, currentOutputUnit, paint, canvas, 0, 0, baseTypeface, valueTypeface, labelPadding, false,
				15, textOffset + 45, 15, textColor);
		float avgBoxWidth = size.x;
		float avgBoxHeight = size.y;

		// Right edge 52 points left of the disc, mirroring the max box.
		GraphicsUtils.drawCenteredText(movingAvgLabel, currentValueString, currentOutputUnit, paint, canvas, centerX - subRadius - 52 - avgBoxWidth, centerY - avgBoxHeight / 2, baseTypeface, valueTypeface, labelPadding, true,
				15, textOffset + 45, 15, textColor);

		// Draw needle
		paint.setColor(accentColor);

		paint.setStrokeWidth(6);
		// The needle is drawn before the compass disc, which then covers its inner end.
		GraphicsUtils.drawTrapezoid(centerX, centerY, angle, radius - 10, 0, 15, paint, canvas);

		// compass type 0 turns the compass with the bearing
		if (hasHeading && gpsActive) {
			if (Settings2.getCompassType() == 0) {
				angle = GPSManager.getInstance().getBearing();
				// Turns the compass face by minus the bearing about the dial centre; the matching
				// rotate further down undoes it, and the two must stay paired or the distance and
				// corner boxes would be drawn turned.
				canvas.rotate(-angle, centerX, centerY);
			}
		}
		// The disc is filled with the background colour first, hiding the needle's hub, then
		// outlined in grey.
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		canvas.drawCircle(centerX, centerY, subRadius, paint);

		paint.setColor(0xFFC2C5CB);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawCircle(centerX, centerY, subRadius, paint);

		paint.setTextSize(18);
		paint.setStrokeWidth(1);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		stringSize = GraphicsUtils.measureText("N", paint);
		// Letters sit just inside the ring: N one text height plus 6 below the top, S near the
		// bottom, W and E 10 points in from the sides.
		canvas.drawText("N", centerX - stringSize.getFirst() / 2, centerY - subRadius + stringSize.getSecond() + 6, paint);

		stringSize = GraphicsUtils.measureText("S", paint);
		canvas.drawText("S", centerX - stringSize.getFirst() / 2, centerY + subRadius - stringSize.getSecond() + 6, paint);

		stringSize = GraphicsUtils.measureText("W", paint);
		canvas.drawText("W", centerX - subRadius + 10, centerY + stringSize.getSecond() / 2, paint);

		stringSize = GraphicsUtils.measureText("E", paint);
		canvas.drawText("E", centerX + subRadius - 10 - stringSize.getFirst(), centerY + stringSize.getSecond() / 2, paint);

		if (hasHeading && gpsActive) {
			angle = GPSManager.getInstance().getBearing();
			// Turns the bearing in degrees into (90 - bearing) radians for drawTriangle: 90 gives
			// 0 and 0 gives π/2.
			angle = (90 - angle) * 3.1415927f / 180;
			paint.setColor(gpsNeedleColor);
			GraphicsUtils.drawTriangle(centerX, centerY, angle, 40, 10, paint, canvas);
		}

		if (!gpsActive) {
			paint.setColor(gpsNeedleColor);
			// Without tracking, the triangle is drawn at π/2, the same angle as a bearing of 0.
			GraphicsUtils.drawTriangle(centerX, centerY, ((float) Math.PI / 2), 40, 10, paint, canvas);
		}

		tickLength = 3;
		paint.setColor(0xFFC2C5CB);
		paint.setStrokeWidth(3);
		// 16 ticks π/8 (0.3926991) apart, 22.5 degrees; even ones, every 45 degrees, are 6 points
		// long and odd ones 4.
		for (int j = 0; j < 16; j++) {
			if (j % 2 == 0)
				tickLength = 6;
			else
				tickLength = 4;
			angle = j * 0.3926991f;
			float startX = (float) (centerX + subRadius * Math.cos(angle));
			float startY = (float) (centerY + subRadius * Math.sin(angle));
			float endX = (float) (centerX + (subRadius - tickLength) * Math.cos(angle));
			float endY = (float) (centerY + (subRadius - tickLength) * Math.sin(angle));

			canvas.drawLine(startX, startY, endX, endY, paint);
		}

		if (hasHeading && gpsActive) {
			if (Settings2.getCompassType() == 0) {
				angle = GPSManager.getInstance().getBearing();
				canvas.rotate(angle, centerX, centerY);
			}
		}
		paint.setColor(Settings2.getSpeedometerTextColor());
		paint.setStrokeWidth(2);

		// Draw the distance; unit type 3 shows it as a whole number
		String text;
		if (Settings2.getUnit() != 3)
			text = TimeUtils.formatDecimals(distanceValue.getValue(), Settings2.getSpeedDecimalPlaces());
		else
			text = (int) distanceValue.getValue() + "";
		paint.setTextSize(50);
		paint.setTypeface(valueTypeface);

		stringSize = GraphicsUtils.measureText(text, paint);

		float distanceX = centerX - stringSize.getFirst() / 2;
		// The baseline is radius/3 plus the text height below the centre, so the distance sits
		// under the compass disc.
		float distanceY = centerY + radius / 3 + stringSize.getSecond();
		canvas.drawText(text, distanceX, distanceY, paint);

		text = distanceValue.getLabel();
		paint.setTextSize(18);
		paint.setTypeface(baseTypeface);

		stringSize = GraphicsUtils.measureText(text, paint);
		// The distance unit goes 26 points below the distance baseline.
		canvas.drawText(text, centerX - stringSize.getFirst() / 2 + 2, distanceY + 26, paint);

		double startSin = Math.sin(startAngle * Math.PI / 180);

		paint.setColor(backgroundColor);
		paint.setStrokeWidth(36);
		paint.setStyle(Paint.Style.STROKE);

		RectF fr = new RectF(arcRect.left - 0, arcRect.top - 0, arcRect.right + 0, arcRect.bottom + 0);

		//Draw the corner boxes

		valueTextSize = 18;
		valueTextHeight = 36;
		unitTextSize = 22;
		unitOffset = 5;
		labelPadding = 2;

		unitOffset = (int) (unitOffset * 1.0f);
		valueTextSize =   (int) (valueTextSize * 1.0f);
		// Corner box sizes in points; valueTextHeight gains textOffset, 4 more for the digital
		// face.
		valueTextHeight = (int) (valueTextHeight * 1.0f) + textOffset;
		unitTextSize =    (int) (unitTextSize * 1.0f);
		labelPadding = (int) (labelPadding * 1.0f);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextSize(9);
		paint.setColor(Color.WHITE);

		int x = margin;

		// Altitude, bottom left
		text = TimeUtils.formatInteger(altitudeValue.getValue());
		// Measure pass with the digits put through TimeUtils.maskDigits; only its height is used,
		// so the drawn box ends margin above the window bottom.
		size = GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel, TimeUtils.maskDigits(text), altitudeValue.getLabel(), paint, canvas, x, margin, baseTypeface, valueTypeface, labelPadding + 2,
				false, valueTextSize, valueTextHeight, unitTextSize, textColor);
		int boxHeight = size.y;
		GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel, text, altitudeValue.getLabel(), paint, canvas, margin, virtualWindowHeight - margin - boxHeight - textOffset, baseTypeface, valueTypeface,
				labelPadding + 2, true, valueTextSize, valueTextHeight, unitTextSize, textColor);

		// Accuracy, top left
		text = TimeUtils.formatInteger(accuracyValue.getValue());
		String unit = accuracyValue.getLabel();
		// The top-left box needs no measure pass, since its top is fixed at margin less
		// textOffset.
		GraphicsUtils.drawLeftAlignedTextColored(accuracyLabel, text, unit, paint, canvas, margin, margin - textOffset, baseTypeface, valueTypeface, labelPadding + 2, true,
				valueTextSize, valueTextHeight, unitTextSize, textColor);

		long now = System.currentTimeMillis();
		// The battery value is cached in batteryLevel and read from GPSManager at most once a
		// minute, while an instance exists.
		if (GPSManager.getInstance() != null) {
			if ((now - lastBatteryTime) > 60 * 1000) {
				lastBatteryTime = now;
				batteryLevel = (int) GPSManager.getInstance().getBatteryLevel();
			}
		}

		// Battery, top right
		text = batteryLevel + "";
		GraphicsUtils.drawRightAlignedText(batteryLabel, text, "%", paint, canvas, 0, 0, baseTypeface, valueTypeface, labelPadding + 2, false, valueTextSize, valueTextHeight,
				unitTextSize);
		// Right-aligned boxes take their right edge margin points in from the virtual window's
		// right side.
		float rightX = virtualWindowWidth - margin;

		// Below 20 percent the battery box is drawn red; the line after it sets white again for
		// the rest.
		if (batteryLevel < 20) {
			paint.setColor(Color.RED);
		}
		GraphicsUtils.drawRightAlignedText(batteryLabel, text, "%", paint, canvas, rightX, margin - textOffset, baseTypeface, valueTypeface, labelPadding + 2, true, valueTextSize, valueTextHeight, unitTextSize);
		paint.setColor(Color.WHITE);

		// Elapsed time, bottom right
		text = TimeUtils.formatDuration(elapsedTime);

		unit = "";
		// Measured with the masked text for its height, then drawn at the bottom right like the
		// altitude box.
		size = GraphicsUtils.drawRightAlignedText(elapsedTimeLabel, TimeUtils.maskDigits(text), unit, paint, canvas, rightX, margin, baseTypeface, valueTypeface, labelPadding + 2, false, valueTextSize, valueTextHeight,
				unitTextSize);
		boxHeight = size.y;

		GraphicsUtils.drawRightAlignedText(elapsedTimeLabel, text, unit, paint, canvas, rightX, virtualWindowHeight - margin - boxHeight - textOffset, baseTypeface, valueTypeface, labelPadding + 2, true,
				valueTextSize, valueTextHeight, unitTextSize);

		// Drawn last so the banner covers the dial.
		drawStatusMessage(canvas, paint);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		paint.setTypeface(baseTypeface);
	}

	/**
	 * Static, so all instances share one matrix; each frame rebuilds it with setScale before
	 * canvas.concat.
	 */
	static Matrix	scaleMatrix	= new Matrix();

	/**
	 * Portrait layout: the same dial scaled to the view width, with the elapsed time centred below
	 * it and accuracy, altitude and battery in a bottom row.
	 */
	private void drawFixedDial(Canvas canvas)
	{
		// All values here are in points

		updateData();
		maxValue = Settings2.getMaxSpeed();
		while (currentSpeed.getValue() > maxValue) {
			maxValue *= 2;
		}

		viewWidth = getWidth();
		viewHeight = getHeight();

		float w = 480;
		float h = 480;

		radius = Math.min(w, h) / 2 - margin;

		// Example for 720 by 1280: gaugeSize is 360 - 30 = 330 pixels and scale 330 / 220 = 1.5,
		// which equals viewWidth / 480 whenever the width is the short side.
		float gaugeSize = Math.min(viewWidth, viewHeight) / 2 - (margin * viewWidth) / w;
		centerX = 240;
		centerY = 240;
		float scale = gaugeSize / radius;

		if (getHudMode()) {
			// As in the landscape layout, mirror plus 180-degree turn gives a vertical flip; the x
			// shift of viewWidth/2 + centerX·scale, 720 in the example, brings the mirrored
			// picture back into view.
			scaleMatrix.setScale(-scale, scale);
			scaleMatrix.postTranslate(viewWidth / 2 + centerX * scale, -viewWidth / 2 + centerY * scale);
			scaleMatrix.postRotate(180, viewWidth / 2, viewHeight / 2);

		} else {
			scaleMatrix.setScale(scale, scale); // normal
			// With scale = viewWidth / 480, centerX·scale is viewWidth / 2, so both terms cancel:
			// 720 gives -360 + 360 on each axis and the 480-point width maps exactly onto the
			// view.
			scaleMatrix.postTranslate(-viewWidth / 2 + centerX * scale, -viewWidth / 2 + centerY * scale);
		}

		// For 720 by 1280 this is 480 by about 853 points.
		float virtualWindowWidth = getWidth() / scale;
		float virtualWindowHeight = getHeight() / scale;

		// Lifts the elapsed-time row 24 points, or 12 on screens with density below 1.5.
		int bottomWarningOffset = 24;
		if (getResources().getDisplayMetrics().density < 1.5)
			bottomWarningOffset = 12;

		canvas.concat(scaleMatrix);
		setBackgroundColor(backgroundColor);

		// angle step between two ticks, in radians
		double tickStep = endAngle - startAngle;
		tickStep = tickStep * (Math.PI / 180) / 130;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		// Draw the arc
		paint.setColor(arcColor);
		arcRect.bottom = centerY + radius + 4;
		arcRect.left = centerX - radius - 4;
		arcRect.right = centerX + radius + 4;
		arcRect.top = centerY - radius - 4;
		canvas.drawArc(arcRect, startAngle, endAngle - startAngle, false, paint);

		int offset = 0;
		if (showAvgMaxArc) {
			if (maxSpeed.getValue() > 0) {
				float angle = startAngle + (Math.min(maxSpeed.getValue(), maxValue) / (maxValue - minValue)) * (endAngle - startAngle);
				arcRect.bottom = centerY + radius - 3;
				arcRect.left = centerX - radius + 3;
				arcRect.right = centerX + radius - 3;
				arcRect.top = centerY - radius + 3;
				paint.setColor(maxArcColor);
				paint.setStrokeWidth(6);
				paint.setStyle(Paint.Style.STROKE);
				offset = 6;
				canvas.drawArc(arcRect, startAngle, angle * 3.1415927f / 180 * 180 / 3.1415927f - startAngle, false, paint);
				{
					angle = startAngle + (movingAvgSpeed.getValue() / (maxValue - minValue)) * (endAngle - startAngle);
					paint.setColor(movingArcColor);
					canvas.drawArc(arcRect, startAngle, angle * 3.1415927f / 180 * 180 / 3.1415927f - startAngle, false, paint);
				}
			}
		}

		paint.setStyle(Paint.Style.FILL);
		// Draw the scale ticks and labels
		paint.setTextSize(19);
		float angle = startAngle + (currentSpeed.getValue() / (maxValue - minValue)) * (endAngle - startAngle);
		angle = angle * 3.1415927f / 180;
		float labelStep = maxValue / 13;
		int tickIndex = 0;
		for (float tickAngle = startAngle * 3.1415927f / 180; tickAngle <= endAngle * Math.PI / 180 + 0.0001; tickAngle += tickStep, tickIndex++) {

			if (tickIndex % 10 == 0) {
				tickLength = 22;
				paint.setColor(0xFF32A4CF);
				paint.setStrokeWidth(4);
			} else if (tickIndex % 5 == 0) {
				tickLength = 19;
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(3);
			} else {
				tickLength = 16;
				paint.setColor(Color.WHITE);
				paint.setStrokeWidth(2);
			}

			float startX = (float) (centerX + (radius - offset) * Math.cos(tickAngle));
			float startY = (float) (centerY + (radius - offset) * Math.sin(tickAngle));
			float endX = (float) (centerX + (radius - offset - tickLength) * Math.cos(tickAngle));
			float endY = (float) (centerY + (radius - offset - tickLength) * Math.sin(tickAngle));
			float labelX = (float) (centerX + (radius - offset - tickLength - 4) * Math.cos(tickAngle));
			float labelY = (float) (centerY + (radius - offset - tickLength - 4) * Math.sin(tickAngle));

			canvas.drawLine(startX, startY, endX, endY, paint);

			if (tickIndex % 10 == 0) {
				String label = "" + Math.round(tickIndex / 10 * labelStep);
				IntPair stringSize = GraphicsUtils.measureText(label, paint);
				float labelWidth = stringSize.getFirst();
				float labelHeight = stringSize.getSecond();

				double xIntercept = 10000, yIntercept = 10000;
				if (Math.cos(tickAngle) > 0) {
					xIntercept = labelWidth / 2;
					xIntercept = xIntercept / Math.cos(tickAngle);
				} else if (Math.cos(tickAngle) < 0) {
					xIntercept = -labelWidth / 2;
					xIntercept = xIntercept / Math.cos(tickAngle);
				}
				if (Math.sin(tickAngle) > 0) {
					yIntercept = labelHeight / 2;
					yIntercept = yIntercept / Math.sin(tickAngle);
				} else if (Math.sin(tickAngle) < 0) {
					yIntercept = -labelHeight / 2;
					yIntercept = yIntercept / Math.sin(tickAngle);
				}
				double dist = Math.min(xIntercept, yIntercept);

				paint.setColor(textColor);
				paint.setStrokeWidth(1);
				canvas.drawText(label, (float) (labelX - Math.cos(tickAngle) * dist - labelWidth / 2), (float) (labelY - dist * Math.sin(tickAngle) + labelHeight / 2), paint);
			}
		}

		if (useCustomFont)
			textOffset = 0;
		else
			textOffset = 4;

		paint.setColor(currentSpeed.getColor());

		String currentValueString = TimeUtils.formatDecimals(currentSpeed.getValue(), Settings2.getSpeedDecimalPlaces());

		// Sizes grow with textOffset: 84 or 94 with the digital face.
		if (currentValueString.length() > 4)
			paint.setTextSize(textOffset + 80);
		else
			paint.setTextSize(textOffset + 90);
		IntPair stringSize = GraphicsUtils.measureText(currentValueString, paint);
		float valueHeight = stringSize.getSecond();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		Typeface baseTypeface = paint.getTypeface();
		if (useCustomFont) {
			paint.setTypeface(customTypeface);
			stringSize.setFirst(Math.round(paint.measureText(currentValueString)));
		}

		// Print out current speed
		if (useCustomFont) {
			// customTypeface is already on the paint from the block above.
			canvas.drawText(currentValueString, centerX - stringSize.getFirst() / 2 + 1, centerY - radius / 3 - 2, paint);
		} else {

			paint.setTypeface(digitalTypeface);
			GraphicsUtils.drawTextWithColor(centerX - stringSize.getFirst() / 2, centerY - radius / 3 - 2 - textOffset, currentValueString, paint, canvas, currentSpeed.getColor(), backgroundColor);
		}

		String currentOutputUnit = currentSpeed.getLabel();
		paint.setTextSize(18);
		paint.setTypeface(baseTypeface);

		stringSize = GraphicsUtils.measureText(currentOutputUnit, paint);
		canvas.drawText(currentOutputUnit, centerX - stringSize.getFirst() / 2, centerY - radius / 3 - valueHeight + 5, paint);

		arcRect.bottom = centerY + radius - 5 - offset;
		arcRect.left = centerX - radius + 5 + offset;
		arcRect.right = centerX + radius - 5 - offset;
		arcRect.top = centerY - radius + 5 + offset;

		float currentSweep = angle * 180 / 3.1415927f - startAngle;

		// Draw the arc up to the current speed
		paint.setColor(avgArcColor);
		paint.setStrokeWidth(10);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(arcRect, startAngle, currentSweep, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		// Draw max speed
		float subRadius = radius / 3 - 10;

		String maxSpeedString = TimeUtils.formatDecimals(maxSpeed.getValue(), Settings2.getSpeedDecimalPlaces());
		String maxSpeedUnit = "";

		// Box values use the base face with the custom font and the digital face otherwise; the
		// field keeps this for later frames in both layouts.
		valueTypeface = useCustomFont ? baseTypeface : digitalTypeface;

		// Measured first; its width becomes the x of the moving-average measure pass and its
		// height centres the box on centerY less textOffset.
		Point size = GraphicsUtils.drawCenteredText(maxSpeedLabel, maxSpeedString, maxSpeedUnit, paint, canvas, 5, 0, baseTypeface, valueTypeface, labelPadding, false,
				14, textOffset + 44, 14, textColor);
		float maxBoxWidth = size.x;
		float maxBoxHeight = size.y;

		// 50 points right of the compass disc, 2 closer than in landscape, with 14-point text.
		GraphicsUtils.drawCenteredText(maxSpeedLabel, maxSpeedString, maxSpeedUnit, paint, canvas, centerX + subRadius + 50, centerY - maxBoxHeight / 2 - textOffset, baseTypeface, valueTypeface, labelPadding, true,
				14, textOffset + 44, 14, textColor);

		// Draw moving average speed
		currentValueString = TimeUtils.formatDecimals(movingAvgSpeed.getValue(), Settings2.getSpeedDecimalPlaces());
		currentOutputUnit = "";

		size = GraphicsUtils.drawCenteredText(movingAvgLabel, currentValueString, currentOutputUnit, paint, canvas, -5 - maxBoxWidth, 0, baseTypeface, valueTypeface, labelPadding, false,
				14, textOffset + 44, 14, textColor);
		float avgBoxWidth = size.x;
		float avgBoxHeight = size.y;

		// Right edge 50 points left of the disc.
		GraphicsUtils.drawCenteredText(movingAvgLabel, currentValueString, currentOutputUnit, paint, canvas, centerX - subRadius - 50 - avgBoxWidth, centerY - avgBoxHeight / 2 - textOffset, baseTypeface, valueTypeface, labelPadding, true,
				14, textOffset + 44, 14, textColor);

		// Draw needle
		paint.setColor(accentColor);

		paint.setStrokeWidth(6);
		GraphicsUtils.drawTrapezoid(centerX, centerY, angle, radius - 10, 0, 15, paint, canvas);

		// compass type 0 turns the compass with the bearing
		if (hasHeading && gpsActive) {
			if (Settings2.getCompassType() == 0) {
				angle = GPSManager.getInstance().getBearing();
				canvas.rotate(-angle, centerX, centerY);
			}
		}
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		canvas.drawCircle(centerX, centerY, subRadius, paint);

		paint.setColor(0xFFC2C5CB);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawCircle(centerX, centerY, subRadius, paint);

		paint.setTextSize(18);
		paint.setStrokeWidth(1);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		stringSize = GraphicsUtils.measureText("N", paint);
		canvas.drawText("N", centerX - stringSize.getFirst() / 2, centerY - subRadius + stringSize.getSecond() + 6, paint);

		stringSize = GraphicsUtils.measureText("S", paint);
		canvas.drawText("S", centerX - stringSize.getFirst() / 2, centerY + subRadius - stringSize.getSecond() + 6, paint);

		stringSize = GraphicsUtils.measureText("W", paint);
		canvas.drawText("W", centerX - subRadius + 10, centerY + stringSize.getSecond() / 2, paint);

		stringSize = GraphicsUtils.measureText("E", paint);
		canvas.drawText("E", centerX + subRadius - 10 - stringSize.getFirst(), centerY + stringSize.getSecond() / 2, paint);

		if (hasHeading && gpsActive) {
			angle = GPSManager.getInstance().getBearing();
			angle = (90 - angle) * 3.1415927f / 180;
			paint.setColor(gpsNeedleColor);
			GraphicsUtils.drawTriangle(centerX, centerY, angle, 40, 10, paint, canvas);
		}

		if (!gpsActive) {
			paint.setColor(gpsNeedleColor);
			GraphicsUtils.drawTriangle(centerX, centerY, ((float) Math.PI / 2), 40, 10, paint, canvas);
		}

		tickLength = 3;
		paint.setColor(0xFFC2C5CB);
		paint.setStrokeWidth(3);
		for (int j = 0; j < 16; j++) {
			if (j % 2 == 0)
				tickLength = 6;
			else
				tickLength = 4;
			angle = j * 0.3926991f;
			float startX = (float) (centerX + subRadius * Math.cos(angle));
			float startY = (float) (centerY + subRadius * Math.sin(angle));
			float endX = (float) (centerX + (subRadius - tickLength) * Math.cos(angle));
			float endY = (float) (centerY + (subRadius - tickLength) * Math.sin(angle));

			canvas.drawLine(startX, startY, endX, endY, paint);
		}

		if (hasHeading && gpsActive) {
			if (Settings2.getCompassType() == 0) {
				angle = GPSManager.getInstance().getBearing();
				canvas.rotate(angle, centerX, centerY);
			}
		}
		paint.setColor(Settings2.getSpeedometerTextColor());
		paint.setStrokeWidth(2);

		// Draw the distance; unit type 3 shows it as a whole number
		String text;
		if (Settings2.getUnit() != 3)
			text = TimeUtils.formatDecimals(distanceValue.getValue(), Settings2.getSpeedDecimalPlaces());
		else
			text = (int) distanceValue.getValue() + "";
		// 44 points plus textOffset, smaller than the landscape 50; the width is remeasured below
		// with paint.measureText under valueTypeface.
		paint.setTextSize(44+textOffset);
		paint.setTypeface(valueTypeface);

		stringSize = GraphicsUtils.measureText(text, paint);
		stringSize.setFirst(Math.round(paint.measureText(text)));

		float distanceX = centerX - Math.round(stringSize.getFirst() / 2);
		// The baseline sits 2 points higher than in landscape.
		float distanceY = centerY + radius / 3 + stringSize.getSecond() - 2;
		canvas.drawText(text, distanceX, distanceY, paint);

		text = distanceValue.getLabel();
		paint.setTextSize(18);
		paint.setTypeface(baseTypeface);

		// distanceX is reused: it now holds the unit's left edge, which the elapsed-time measure
		// pass below also receives.
		distanceX = centerX - Math.round(paint.measureText(text) / 2);
		canvas.drawText(text, distanceX, distanceY + 22 + labelPadding, paint);

		double startSin = Math.sin(startAngle * Math.PI / 180);

		paint.setColor(backgroundColor);
		paint.setStrokeWidth(24);
		paint.setStyle(Paint.Style.STROKE);

		RectF fr = new RectF(arcRect.left - 6, arcRect.top - 6, arcRect.right + 6, arcRect.bottom + 6);
		float bottomLen = (float) Math.abs(radius * startSin);

		//Draw the bottom boxes

		valueTextSize = 14;
		// Bottom-row sizes, smaller than the landscape corner boxes; valueTextHeight already
		// includes textOffset.
		valueTextHeight = textOffset + 28;
		unitTextSize = 18;
		unitOffset = 5;
		labelPadding = 2;

		unitOffset = (int) (unitOffset * 1.0f);
		valueTextSize =   (int) (valueTextSize * 1.0f);
		valueTextHeight = (int) (valueTextHeight * 1.0f);
		unitTextSize =    (int) (unitTextSize * 1.0f);
		labelPadding = (int) (labelPadding * 1.0f);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setTextSize(9);
		paint.setColor(Color.WHITE);

		// Three quarters down the virtual window, lifted by bottomWarningOffset: 853.3 gives 640 -
		// 24 = 616.
		float timeY = Math.round(virtualWindowHeight * 3 / 4) - bottomWarningOffset;

		paint.setColor(Color.WHITE);

		// Elapsed time, centered
		text = TimeUtils.formatDuration(elapsedTime);

		// Measure pass with an empty label and unit; the centred draw below places the time at
		// half the virtual width.
		GraphicsUtils.drawCenteredText("", text, "", paint, canvas, distanceX, timeY, baseTypeface, valueTypeface, labelPadding, false, 1, textOffset + 52, unitTextSize, Color.WHITE);

		float halfWidth = virtualWindowWidth / 2;
		GraphicsUtils.drawCenteredText("", text, "", paint, canvas, Math.round(halfWidth), timeY - textOffset, baseTypeface, valueTypeface, labelPadding, true, 1, textOffset + 52, unitTextSize, Color.WHITE);

		// Top of the bottom row: 853.3 - 14 - 32 - 20, about 787 points, for 720 by 1280 with
		// textOffset 4.
		float y = virtualWindowHeight - valueTextSize - valueTextHeight - margin;

		long now = System.currentTimeMillis();
		// Unlike the landscape layout, the battery is read here only while tracking.
		if (gpsActive && (now - lastBatteryTime) > 60 * 1000) {
			lastBatteryTime = now;
			batteryLevel = (int) GPSManager.getInstance().getBatteryLevel();
		}

		// Battery, right column
		text = batteryLevel + "";

		if (batteryLevel < 20) {
			paint.setColor(Color.RED);
		}
		GraphicsUtils.drawCenteredText(batteryLabel, text, "%", paint, canvas, 0, 0, baseTypeface, valueTypeface, labelPadding, false, valueTextSize, valueTextHeight,
						unitTextSize, textColor);

		// Columns are centred at 1/5, 1/2 and 4/5 of the virtual width: 96, 240 and 384 for 480
		// points.
		float fifthWidth = virtualWindowWidth / 5;
		float rightColumnX = Math.round(fifthWidth * 4);
 		GraphicsUtils.drawCenteredText(batteryLabel, text, "%", paint, canvas, rightColumnX, y - textOffset, baseTypeface, valueTypeface, labelPadding, true, valueTextSize, valueTextHeight, unitTextSize, textColor);

		// Altitude, middle column
		GraphicsUtils.drawCenteredText(altitudeLabel, TimeUtils.formatInteger(altitudeValue.getValue()), altitudeValue.getLabel(), paint, canvas, rightColumnX, y, baseTypeface, valueTypeface, labelPadding,
				false, valueTextSize, valueTextHeight, unitTextSize, textColor);
		float middleColumnX = Math.round(halfWidth);
 		GraphicsUtils.drawCenteredText(altitudeLabel, TimeUtils.formatInteger(altitudeValue.getValue()), altitudeValue.getLabel(), paint, canvas, middleColumnX, y - textOffset, baseTypeface, valueTypeface, labelPadding, true, valueTextSize, valueTextHeight, unitTextSize, textColor);

		// Accuracy, left column
		text = TimeUtils.formatInteger(accuracyValue.getValue());
		String unit = accuracyValue.getLabel();
		GraphicsUtils.drawCenteredText(accuracyLabel, text, unit, paint, canvas, middleColumnX, y, baseTypeface, valueTypeface, labelPadding,
				false, valueTextSize, valueTextHeight, unitTextSize, textColor);
 		GraphicsUtils.drawCenteredText(accuracyLabel, text, unit, paint, canvas, Math.round(fifthWidth), y - textOffset, baseTypeface, valueTypeface, labelPadding, true,
				valueTextSize, valueTextHeight, unitTextSize, textColor);

		drawStatusMessage(canvas, paint);

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1);
		paint.setTypeface(baseTypeface);
	}

	/**
	 * Sets up the shared Paint with anti-aliasing, bitmap filtering and dithering, loads the two
	 * font assets through FontCache with Typeface.DEFAULT as the third argument, reads the label
	 * strings and background colour, and leaves useCustomFont false, so textOffset is 4 unless a
	 * caller sets the public field.
	 */
	private void initResources() {

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);

		digitalTypeface = FontCache.loadFont(getContext().getAssets(), "DigitalClock.ttf", Typeface.DEFAULT);
		customTypeface = FontCache.loadFont(getContext().getAssets(), "custom300.ttf", Typeface.DEFAULT);

		Resources res = getResources();

		maxSpeedLabel = res.getString(R.string.maxSpeedLabel3);
		movingAvgLabel = res.getString(R.string.movingAvgLabel);
		altitudeLabel = res.getString(R.string.altitudeLabel);
		accuracyLabel = res.getString(R.string.accuracyLabel);
		batteryLabel = res.getString(R.string.batteryLevelLabel);
		elapsedTimeLabel = res.getString(R.string.elapsedTimeLabel);
		backgroundColor = Settings2.getSpeedometerBackgroundColor();

		useCustomFont = false;
	}

	/**
	 * Shows a centred banner only while tracking: the paused text comes first, nothing is shown
	 * with a fix, and the signal-lost text otherwise. Paint colour, size, typeface, style and
	 * stroke are saved with the canvas matrix and all restored at the end, so the caller's state
	 * is unchanged.
	 */
	protected void drawStatusMessage(Canvas canvas, Paint paint) {
		if (!gpsActive) {
			return;
		}
		String msg = "";

		if (GPSManager.getInstance().isPaused()) {
			msg = ResourceStrings.getString(R.string.paused);
		} else if (GPSManager.getInstance().hasGpsFix()) {
			return;
		} else
			msg = ResourceStrings.getString(R.string.gpsSignalLost);
		int color = paint.getColor();
		float textSize = paint.getTextSize();
		Typeface typeface = paint.getTypeface();
		Paint.Style style = paint.getStyle();
		float strokeWidth = paint.getStrokeWidth();
		// The dial's scale matrix is kept here; setMatrix below replaces it rather than adding to
		// it, so the banner is laid out in view pixels.
		Matrix matrix = canvas.getMatrix();

		paint.setTextSize(45);

		paint.setTypeface(Typeface.DEFAULT);

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		IntPair stringSize = GraphicsUtils.measureText(msg, paint);
		// x and y are the top-left of the text block, centred in the view; the rounded box extends
		// 20 pixels past it on each side.
		int x = getWidth() / 2 - stringSize.getFirst() / 2;
		int y = getHeight() / 2 - stringSize.getSecond() / 2;

		RectF rect = new RectF();
		rect.left = x - 20;
		rect.top = y - 20;
		rect.bottom = y + stringSize.getSecond() + 20;
		rect.right = x + stringSize.getFirst() + 20;

		paint.setColor(0xFF333333);

		Matrix bannerMatrix = new Matrix();

		// In HUD mode only the banner is flipped vertically about its own centre, matching the
		// dial's vertical flip.
		if (getHudMode())
			bannerMatrix.postScale(1, -1, (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2);

		canvas.setMatrix(bannerMatrix);

		canvas.drawRoundRect(rect, 10, 10, paint);

		paint.setColor(0xFFFFB20D);

		// The baseline is half the text height below the view centre, the bottom of the centred
		// block.
		canvas.drawText(msg, getWidth() / 2 - stringSize.getFirst() / 2, getHeight() / 2 + stringSize.getSecond() / 2, paint);

		//reset values
		paint.setColor(color);
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		paint.setStyle(style);
		paint.setStrokeWidth(strokeWidth);
		canvas.setMatrix(matrix);
	}

	/**
	 * Refreshes the display values before each frame. While tracking it takes each StatusInfo from
	 * GPSManager, keeping the previous object when a getter returns null, plus the heading flag
	 * and elapsed time; otherwise it only recolours the current speed. Demo mode runs after that
	 * copy, so its fixed numbers replace the copied values.
	 */
	protected void updateData() {
		textColor = Settings2.getSpeedometerTextColor();

		if (gpsActive) {
			GPSManager gpsManager = GPSManager.getInstance();
			if (gpsManager.getSpeedValue() != null) {
				currentSpeed = gpsManager.getSpeedValue();
				gpsManager.getSpeed();
			}
			if (gpsManager.getMaxSpeedValue() != null) {
				maxSpeed = gpsManager.getMaxSpeedValue();
			}

			if (gpsManager.getAverageSpeedValue() != null) {
				movingAvgSpeed = gpsManager.getAverageSpeedValue();
			}

			if (gpsManager.getDistanceValue() != null) {
				distanceValue = gpsManager.getDistanceValue();
			}

			if (gpsManager.getAltitudeValue() != null) {
				altitudeValue = gpsManager.getAltitudeValue();
			}
			if (gpsManager.getAccuracyValue() != null) {
				accuracyValue = gpsManager.getAccuracyValue();
			}

			hasHeading = gpsManager.isBearingKnown();

			elapsedTime = gpsManager.getElapsedTime();
		} else {
			currentSpeed.setColor(Settings2.getSpeedometerTextColor());
		}
		if (demoMode) {
			maxSpeed.setValue(580.8f);
			movingAvgSpeed.setValue(45);

			currentSpeed.setValue(288.8f);

			distanceValue.setValue(53);

			altitudeValue.setValue(1023);
			accuracyValue.setValue(13);
			elapsedTime = 2000000;
			batteryLevel = 90;
		}

	}

	/**
	 * A square view counts as landscape; the current size is also stored in viewWidth and
	 * viewHeight.
	 */
	protected boolean isLandscape() {
		viewWidth = getWidth();
		viewHeight = getHeight();

		if (viewHeight <= viewWidth) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns 0 unless tracking with a fix and a location that has an accuracy. 2.75 or better
	 * gives 100; above that 100·(100 - accuracy)/97.25, truncated: 10 gives 92, 50 gives 51, 100
	 * gives 0, and both branches meet at 2.75.
	 */
	protected int getGPSStrength() {
		GPSManager gpsManager = GPSManager.getInstance();
		if (gpsManager != null && gpsManager.isTracking() && gpsManager.getCurrentLocation() != null && gpsManager.hasGpsFix() && gpsManager.getCurrentLocation().hasAccuracy()) {
			float accuracy = gpsManager.getCurrentLocation().getAccuracy();
			if (accuracy <= 2.75) {
				return 100;
			} else {
				return (int) ((100 * (100 - accuracy)) / 97.25);
			}
		} else {
			return 0;
		}
	}

	/**
	 * Reloaded from Settings2 at the start of each frame by updateData.
	 */
	protected int			textColor;

	/** Current (latest) speed */
	protected StatusInfo	currentSpeed	= UnitConversions.speedInPreferredUnit(0);

	/** Maximum speed */
	protected StatusInfo	maxSpeed		= UnitConversions.speedInPreferredUnit(0);

	/** Average speed */
	protected StatusInfo	movingAvgSpeed		= UnitConversions.speedInPreferredUnit(0);

	/** Total distance traveled */
	protected StatusInfo	distanceValue		= UnitConversions.distanceInPreferredUnit(0);

	protected StatusInfo	altitudeValue		= UnitConversions.altitudeInPreferredUnit(0);
	/**
	 * Uses the altitude conversion, so accuracy starts in the same unit as altitude.
	 */
	protected StatusInfo	accuracyValue		= UnitConversions.altitudeInPreferredUnit(0);

	/**
	 * Set from GPSManager.isBearingKnown on each tracking frame; the bearing triangle and compass
	 * rotation need both it and gpsActive.
	 */
	protected boolean		hasHeading			= false;
	protected long			elapsedTime		= 0;
	protected boolean		demoMode		= false;
	/**
	 * Set by onDraw at the start of every frame from whether GPSManager exists and is tracking.
	 */
	protected boolean		gpsActive		= false;
	/**
	 * Kept in step with the layout: false while drawScaledDial runs, true for drawFixedDial.
	 */
	protected boolean		portrait		= true;

	private int				arcColor		= 0xFFFFAD01;
	private int				gpsNeedleColor	= 0xFF00D9B1;
	private int				accentColor		= 0xFFFF9700;
	/**
	 * Alpha 0x88; paints the band that follows the current speed.
	 */
	private int				avgArcColor		= 0x880F5092;
	/**
	 * Max-speed arc; the moving-average arc uses movingArcColor on the same ring.
	 */
	private int				maxArcColor		= 0xFFDC5454;
	private int				movingArcColor	= 0xFFDFB366;
	/**
	 * Off by default; when set, the max and average arcs are drawn and the scale moves 6 points
	 * inward.
	 */
	private boolean			showAvgMaxArc	= false;

	public void setDisplayAvgMaxArc(boolean showAvgMaxArc) {
		this.showAvgMaxArc = showAvgMaxArc;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Decided once per frame here and read by updateData, both draw methods and
		// drawStatusMessage.
		if (GPSManager.getInstance() != null && GPSManager.getInstance().isTracking()) {
			gpsActive = true;
		} else
			gpsActive = false;

		try {

			// Rechecked each frame, so a size change switches layout on the next draw.
			if (isLandscape()) {
				if (portrait)
					portrait = false;
				drawScaledDial(canvas);
			} else {
				if (!portrait)
					portrait = true;
				drawFixedDial(canvas);

			}
		} catch (NullPointerException e) {
			// the frame is skipped
		}
	}

	/**
	 * EXACTLY uses the given size; otherwise it starts from the default display height and, under
	 * AT_MOST, caps it at the given size, so a 600 limit on a 1280 display gives 600. UNSPECIFIED
	 * gets the full display height.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// We were told how big to be
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		// Measure the height
		else {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			result = wm.getDefaultDisplay().getHeight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Same rule as measureHeight, using the display width.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// We were told how big to be
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		// Measure the width
		else {
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			result = wm.getDefaultDisplay().getWidth();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stored in viewWidth and viewHeight, which the draw methods overwrite from getWidth and
		// getHeight each frame.
		viewWidth = measureWidth(widthMeasureSpec);
		viewHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
		
	}
}
