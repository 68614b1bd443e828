/*
 * Draws a digital speedometer screen: a large speed reading with its unit in the middle, with max
 * speed, heading, distance, altitude, GPS accuracy, elapsed time and battery level around it.
 * onDraw sets gpsActive from the GPSManager tracking state and then picks drawLandscape or
 * drawPortrait by orientation. Each layout scales the canvas to a fixed logical size, flips it in
 * HUD mode, calls updateFromGps, and then formats and draws each value. Every item except the
 * speed and its unit goes through two GraphicsUtils calls: first with the flag false, keeping the
 * returned Point in x and y, then with the flag true at its real position. Text sizes, padding and
 * the paint's typeface live in shared fields that each frame rewrites.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.garretra.aaspeedometer.GPSManager;
import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.middletier.utility.GraphicsUtils;
import com.garretra.middletier.utility.TimeUtils;
import app.resources.text.IntPair;

public class DigitalSpeedometerView extends SpeedometerView {

	/**
	 * Caption strings, loaded once from resources in init and passed as the label of each item.
	 */
	private String maxSpeedLabel;

	private String distanceLabel;
	private String directionLabel;

	private String altitudeLabel;
	private String accuracyLabel;
	private String batteryLabel;
	private String elapsedTimeLabel;

	/**
	 * Sizes and row gap handed to GraphicsUtils; both layouts overwrite them before each use, so
	 * the starting values here are never drawn with.
	 */
	int labelSize = 12;
	int valueSize = 40;
	int unitSize = 12;
	int rowSpacing = 25;

	/**
	 * Value shrink used when useDefaultTypeface is true: 6 in landscape, 8 in portrait, otherwise
	 * 0. Each layout reassigns it before use, so a value set from outside does not last past the
	 * next frame.
	 */
	public int sizeAdjust;

	/**
	 * Starting at 0 lets the first frame with gpsActive true pass the 60000 ms check and read the
	 * battery; until that read, cachedBatteryLevel stays 0.
	 */
	long lastBatteryCheckMillis = 0;
	int cachedBatteryLevel;

	/**
	 * When true, values are drawn in the paint's own typeface instead of digitalTypeface, with
	 * sizeAdjust shrinking them; init sets it false.
	 */
	public boolean useDefaultTypeface;
	/**
	 * Typeface for the value text in the current frame, chosen at the start of each layout from
	 * useDefaultTypeface.
	 */
	Typeface currentTypeface;

	public DigitalSpeedometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Creates the anti-aliased paint and reads every caption; backgroundColor is read from
	 * Settings2 only here, and each layout applies it with setBackgroundColor.
	 */
	private void init() {
		Resources res = this.getResources();
		maxSpeedLabel = res.getString(R.string.maxSpeedLabel3);
		distanceLabel = res.getString(R.string.distanceLabel2);
		directionLabel = res.getString(R.string.directionLabel);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

		altitudeLabel = res.getString(R.string.altitudeLabel);
		accuracyLabel = res.getString(R.string.accuracyLabel);
		batteryLabel = res.getString(R.string.batteryLevelLabel);
		elapsedTimeLabel = res.getString(R.string.elapsedTimeLabel);

		useDefaultTypeface=false;

		backgroundColor = Settings2.getSpeedometerBackgroundColor();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Lays out a wide view in a space 480 logical units high. Example: a 1600x960 view gives
	 * scaleFactor 2.0, so viewWidthAdjusted is 800, viewHeightAdjusted is 480, and every position
	 * below is in those units.
	 */
	void drawLandscape(Canvas canvas) {

		float scaleFactor = getHeight() / 480.0f;

		// In HUD mode the negative x scale mirrors the drawing, postTranslate moves it back into
		// the view, and the 180 degree turn about the center rotates it; together they flip the
		// image top to bottom. The post steps act in view pixels, after the scale.
		if (this.getHudMode()) {
			scaleMatrix.setScale(0 - scaleFactor, scaleFactor);
			scaleMatrix.postTranslate(viewWidth, 0);
			scaleMatrix.postRotate(180, viewWidth / 2, viewHeight / 2);
		} else {
			scaleMatrix.setScale(scaleFactor, scaleFactor);
		}

		canvas.concat(scaleMatrix);

		this.setBackgroundColor(backgroundColor);

		// Runs before any value field is formatted, so the frame shows what updateFromGps leaves
		// in speedValue and the other values.
		updateFromGps();

		int speedDecPlaces = Settings2.getSpeedDecimalPlaces();
		String speedStr = TimeUtils.formatDecimals(speedValue.getValue(),
				speedDecPlaces);

		if(useDefaultTypeface)sizeAdjust = 6;
		else sizeAdjust = 0;
		textPadding = 5;

		String unit = speedValue.getLabel();
		// Long readings shrink with their length: "123.4" (5 chars) gives 1520 / 5 = 304, or 304 -
		// 36 = 268 with the default typeface; readings up to 4 chars use 380, or 332 with it.
		if (speedStr.length() > 4) {
			paint.setTextSize(Math.round(1520.0f / speedStr.length()) - (sizeAdjust*6));
		} else {
			paint.setTextSize(380-(sizeAdjust*8));
		}

		paint.setColor(speedValue.getColor());
		// The paint's typeface from before the switch is kept as oldTypeface for labels and units,
		// and the last line restores it, so the next frame again reads the base typeface here.
		Typeface oldTypeface = paint.getTypeface();
		if(useDefaultTypeface)currentTypeface = oldTypeface;
		else currentTypeface = digitalTypeface;
		paint.setTypeface(currentTypeface);
		// Bounds are measured in the typeface the value is drawn in, at the new size.
		IntPair bounds = GraphicsUtils.measureText(speedStr, paint);

		float valueWidth =  bounds.getFirst();
		float valueHeight = bounds.getSecond();

		float viewWidthAdjusted = getWidth() / scaleFactor;
		float viewHeightAdjusted = getHeight() / scaleFactor;

		// Centers the value horizontally, then moves it 12 units plus sizeAdjust left; y is half
		// the text height below the vertical middle, raised 30 units.
		float valueXPosition = (viewWidthAdjusted / 2) - (valueWidth / 2)-12-sizeAdjust;
		float valueYPosition = (viewHeightAdjusted / 2) + (valueHeight / 2)-30;

		GraphicsUtils.drawTextWithColor(valueXPosition, valueYPosition, speedStr,
				paint, canvas, speedValue.getColor(),backgroundColor);

		paint.setColor(labelColor);
		paint.setTextSize(35);
		paint.setTypeface(oldTypeface);

		bounds = GraphicsUtils.measureText(unit, paint);
		valueWidth = bounds.getFirst();
		valueHeight = bounds.getSecond();

		// The unit line is centered and placed its own height plus 30 units below the speed's y.
		float labelXPosition = (viewWidthAdjusted / 2) - (bounds.getFirst() / 2);
		float labelYPosition = valueYPosition + valueHeight + 30;

		canvas.drawText(unit, labelXPosition,
				labelYPosition, paint);

		// Sizes for the surrounding items in this frame: labels and units 18, values 55 -
		// sizeAdjust (49 with the default typeface).
		labelSize = 18;
		valueSize = 55-sizeAdjust;
		unitSize = 18;
		paint.setColor(Color.WHITE);
		int x=0;
		int y=0;

		String maxSpeedStr = TimeUtils.formatDecimals(
				maxSpeedValue.getValue(), speedDecPlaces);
		String maxSpeedUnit = maxSpeedValue.getLabel();
		Point sizePoint = GraphicsUtils.drawCenteredText(maxSpeedLabel,
				TimeUtils.maskDigits(maxSpeedStr), maxSpeedUnit,
				paint, canvas, 0, 0, oldTypeface, currentTypeface,
				textPadding, false ,labelSize,valueSize,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;

		// The visible max speed is centered at half the logical width, 20 units from the top; the
		// call before it receives maskDigits of the same string.
		GraphicsUtils.drawCenteredText(maxSpeedLabel,
				maxSpeedStr, maxSpeedUnit,
				paint, canvas, viewWidthAdjusted/2, 20, oldTypeface, currentTypeface,
				textPadding, true,labelSize,valueSize,unitSize,labelColor);

		// The live bearing is shown only with GPS active and a heading available. With GPS off,
		// the compass point for bearing 0 is shown. With GPS on but no heading, no heading item is
		// drawn.
		if (hasHeading && gpsActive) {
			// Get Heading
			sizePoint = GraphicsUtils.drawLeftAlignedTextColored(directionLabel,
					GPSManager.getInstance().getBearingDirection(), "", paint,
					canvas, 0, 0,  oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize,labelColor);
			x = sizePoint.x;
			y = sizePoint.y;

			GraphicsUtils.drawLeftAlignedTextColored(directionLabel,
					GPSManager.getInstance().getBearingDirection(), "", paint,
					canvas, 20, 20, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		}

		if (!gpsActive) {
			// Get Heading
			sizePoint = GraphicsUtils.drawLeftAlignedTextColored(directionLabel,
					GPSManager.bearingToCompassPoint(0), "", paint,
					canvas, 0, 0,  oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize,labelColor);
			x = sizePoint.x;
			y = sizePoint.y;

			GraphicsUtils.drawLeftAlignedTextColored(directionLabel,
					GPSManager.bearingToCompassPoint(0), "", paint,
					canvas, 20, 20, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		}

		// When Settings2.getUnit() is 3, the distance is truncated to an integer instead of
		// formatted with the speed decimal places.
		String  distanceStr = Settings2.getUnit() != 3 ?  TimeUtils.formatDecimals(
				distanceValue.getValue(), speedDecPlaces) : ((int) distanceValue.getValue()) + "";
		String distanceUnit =  distanceValue.getLabel();

		// The distance (see SpeedometerView.updateFromGps) is shown under distanceLabel.
		sizePoint = GraphicsUtils.drawRightAlignedText(distanceLabel,
				TimeUtils.maskDigits(distanceStr), distanceUnit, paint,
				canvas, 0, 0, oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize);
		x = sizePoint.x;
		y = sizePoint.y;

		// Distance is right-aligned 20 units from the right edge at y = 20, across from the
		// heading at x = 20.
		GraphicsUtils.drawRightAlignedText(distanceLabel,
				 distanceStr,
				distanceUnit, paint, canvas,
				viewWidthAdjusted-20, 20, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize);

		// With dialScale 1.0 the multiplications keep rowSpacing 10, textPadding 5 and the
		// 18/55/18 sizes unchanged.
		rowSpacing = 10;
		textPadding = 5;
		float dialScale = 1.0f;
		rowSpacing = (int) (rowSpacing * dialScale);
		labelSize = (int) (labelSize * dialScale);
		valueSize = (int) (valueSize * dialScale);
		unitSize = (int) (unitSize * dialScale);
		textPadding = (int) (5 * dialScale);

		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1f);
		paint.setTextSize(9);
		paint.setColor(Color.WHITE);
		float offsetY;

		String altStr = TimeUtils.formatInteger(altitudeValue.getValue());
		String altUnit =altitudeValue.getLabel();
		sizePoint = GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel,
				altStr, altUnit, paint,
				canvas, 0,0, oldTypeface, currentTypeface, textPadding, false ,labelSize,valueSize,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;
		// Bottom row y: the logical height minus a 20-unit margin minus the y returned by the
		// first altitude call; for example, height 480 and y = 60 give 400. The elapsed time uses
		// the same row.
		offsetY = viewHeightAdjusted-20-y;

		GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel,
				altStr,altUnit,
				paint, canvas, 20, offsetY, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		String accuStr = TimeUtils.formatInteger(accuracyValue.getValue());
		String accuUnit =accuracyValue.getLabel();
		sizePoint = GraphicsUtils.drawLeftAlignedTextColored(accuracyLabel,
				 accuStr, accuUnit, paint,
				canvas, 20, offsetY, oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;

		// Accuracy is drawn at x = 20, at the vertical middle minus 2 * rowSpacing (220 for a 480
		// height); the battery uses the same y on the right.
		GraphicsUtils.drawLeftAlignedTextColored(accuracyLabel,
				 accuStr, accuUnit, paint,
				canvas, 20, viewHeightAdjusted/2-2*rowSpacing, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

        String elapseStr = TimeUtils.formatDuration(elapsedTime);

        sizePoint = GraphicsUtils.drawRightAlignedText(
		 elapsedTimeLabel, TimeUtils.maskDigits(elapseStr),"", paint,
				canvas, 20,offsetY, oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize);
		x = sizePoint.x;
		y = sizePoint.y;

		paint.setColor(Color.WHITE);
		// Right-aligned at the logical width - 20 + textPadding, which is 15 units from the right
		// edge.
		GraphicsUtils.drawRightAlignedText(
		 elapsedTimeLabel, elapseStr,"", paint,
				canvas, viewWidthAdjusted-20+textPadding,offsetY, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize);

		// Refresh the battery level at most once a minute
		long currentMillis = System.currentTimeMillis();
		// The level is read only while GPS is active; with GPS off, the last cached value, or 0
		// before any read, is shown.
		if(gpsActive && currentMillis -lastBatteryCheckMillis>60000){
			lastBatteryCheckMillis = currentMillis;
			cachedBatteryLevel= (int)GPSManager.getInstance().getBatteryLevel();
		}
		String batteryStr = cachedBatteryLevel + "";

		 sizePoint = GraphicsUtils.drawRightAlignedText(batteryLabel,
		 batteryStr, "%", paint,
				canvas, 0, 0, oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize);
		x = sizePoint.x;
		y = sizePoint.y;

        // Below 20 percent only the second battery call draws in red; the paint's color is set
        // again near the start of the next frame.
        if(cachedBatteryLevel<20)paint.setColor(Color.RED);
		GraphicsUtils.drawRightAlignedText(batteryLabel,
		batteryStr, "%", paint,
				canvas, viewWidthAdjusted-20+textPadding, viewHeightAdjusted/2-2*rowSpacing, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize);

		drawStatusMessage(canvas, paint);
        // Puts back the base typeface taken at the start of the frame.
        paint.setTypeface(oldTypeface);

	}

	/**
	 * Lays out a tall view in a space 480 logical units wide. For 1080x1800, dialScale is 2.25,
	 * adjustedDialWidth is 480 and adjustedDialHeight is 800 - 84 = 716; the lower rows are placed
	 * within that reduced height.
	 */
	void drawPortrait(Canvas canvas) {

		float dialScale = getWidth() / 480f;
		float heightRatio = getHeight() / (float) getWidth();

		float adjustedDialWidth = getWidth() / dialScale;
		float adjustedDialHeight = getHeight() / dialScale;
		adjustedDialHeight = adjustedDialHeight - 84;

		if (this.getHudMode()) {
			scaleMatrix.setScale(0 - dialScale, dialScale);
			scaleMatrix.postTranslate(viewWidth, 0);
			scaleMatrix.postRotate(180, viewWidth / 2, viewHeight / 2);
		} else {
			scaleMatrix.setScale(dialScale, dialScale);
		}

		canvas.concat(scaleMatrix);

		this.setBackgroundColor(backgroundColor);

		updateFromGps();

        int speedDecPlaces = Settings2.getSpeedDecimalPlaces();
        String speedStr = TimeUtils.formatDecimals(speedValue.getValue(), speedDecPlaces);
        String unit = speedValue.getLabel();

        if(useDefaultTypeface)sizeAdjust = 8;
		else sizeAdjust = 0;
		textPadding = 5;

        // Portrait starts shrinking above 3 chars: "12.5" gives Math.round(1050 / 4) = 263, or 231
        // with the default typeface (sizeAdjust 8); shorter readings use 300, or 268 with it.
        if (speedStr.length() > 3) {
            paint.setTextSize(Math.round(1050.0f / speedStr.length())-(sizeAdjust*4));
        } else {
            paint.setTextSize(300-sizeAdjust*4);
        }

        paint.setColor(speedValue.getColor());
        Typeface oldTypeface = paint.getTypeface();
		if(useDefaultTypeface)currentTypeface = oldTypeface;
		else currentTypeface = digitalTypeface;
        paint.setTypeface(currentTypeface);

        IntPair bounds = GraphicsUtils.measureText(speedStr, paint);
        float valueHeight = bounds.getSecond();

        float valueWidth = bounds.getFirst();
        valueHeight = bounds.getSecond();

        float valueXPosition = (adjustedDialWidth / 2) - (valueWidth / 2)-sizeAdjust-4;
        // heightRatio * 480 equals the full logical height, not the height less 84, so y is half
        // the text height below the middle: 400 + valueHeight / 2 for an 800-unit-tall space.
        float valueYPosition = valueHeight / 2 + (heightRatio * 480) / 2;
        GraphicsUtils.drawTextWithColor(valueXPosition, valueYPosition, speedStr,
                paint, canvas,speedValue.getColor(),backgroundColor);

        paint.setColor(labelColor);
        paint.setTextSize(25);
        paint.setTypeface(oldTypeface);

        bounds = GraphicsUtils.measureText(unit, paint);
		valueWidth = bounds.getFirst();
		valueHeight = bounds.getSecond();

		float labelXPosition = (adjustedDialWidth / 2) - (bounds.getFirst() / 2);
		// The unit goes its own height plus textPadding * 4 (20 units) below the speed.
		float labelYPosition = valueYPosition + valueHeight + textPadding*4;

		canvas.drawText(unit, labelXPosition,
				labelYPosition, paint);

        // Sizes for the surrounding items: labels and units 15, values 50 - sizeAdjust (42 with
        // the default typeface).
        labelSize = 15;
		valueSize = 50-sizeAdjust;
		unitSize = 15;
		paint.setColor(Color.WHITE);
		int x=0;
		int y=0;

		String maxSpeedStr = TimeUtils.formatDecimals(
				maxSpeedValue.getValue(), speedDecPlaces);
		String maxSpeedUnit = maxSpeedValue.getLabel();
		Point sizePoint = GraphicsUtils.drawCenteredText(maxSpeedLabel,
				TimeUtils.maskDigits(maxSpeedStr), maxSpeedUnit,
				paint, canvas, 0, 0, oldTypeface, currentTypeface,
				textPadding, false ,labelSize,valueSize,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;

		GraphicsUtils.drawCenteredText(maxSpeedLabel,
				maxSpeedStr, maxSpeedUnit,
				paint, canvas, Math.round(adjustedDialWidth/2), 20, oldTypeface, currentTypeface,
				textPadding, true, labelSize, valueSize, unitSize, labelColor);

		// The top row splits the width into sixths: heading at 1/6, max speed at 1/2, distance at
		// 5/6, all at y = 20. The heading follows the same GPS rules as landscape.
		if (gpsActive && hasHeading) {
			// Get Heading
			sizePoint = GraphicsUtils.drawCenteredText(directionLabel,
					GPSManager.getInstance().getBearingDirection(), "", paint,
					canvas, 0, 0,  oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize,labelColor);
			x = sizePoint.x;
			y = sizePoint.y;

			GraphicsUtils.drawCenteredText(directionLabel,
					GPSManager.getInstance().getBearingDirection(), "", paint,
					canvas, Math.round(adjustedDialWidth/6), 20, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		}

		if (!gpsActive) {
			// Get Heading
			sizePoint = GraphicsUtils.drawCenteredText(directionLabel,
					GPSManager.bearingToCompassPoint(0), "", paint,
					canvas, 0, 0,  oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize,labelColor);
			x = sizePoint.x;
			y = sizePoint.y;

			GraphicsUtils.drawCenteredText(directionLabel,
					GPSManager.bearingToCompassPoint(0), "", paint,
					canvas, Math.round(adjustedDialWidth/6), 20, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		}

		// Same unit 3 truncation as in landscape, so 12.7 becomes "12".
		String  distanceStr = Settings2.getUnit() != 3 ?  TimeUtils.formatDecimals(
				distanceValue.getValue(), speedDecPlaces)
				: ((int) distanceValue.getValue()) + "";
		String distanceUnit =  distanceValue.getLabel();

		sizePoint = GraphicsUtils.drawCenteredText(distanceLabel,
				TimeUtils.maskDigits(distanceStr), distanceUnit, paint,
				canvas, 0, 0, oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;

		GraphicsUtils.drawCenteredText(distanceLabel,
				 distanceStr,
				distanceUnit, paint, canvas,
				Math.round(adjustedDialWidth*5/6), 20, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		// With scale 1.0, labels and units stay at 15, values at 50 - sizeAdjust, and rowSpacing
		// and textPadding at 5.
		float scale = 1.0f;
		labelSize = 15;
		labelSize = (int) (labelSize * scale);
		valueSize = 50-sizeAdjust;
		valueSize = (int) (valueSize * scale);
		unitSize = 15;
		unitSize = (int) (unitSize * scale);
		rowSpacing = 5;
		textPadding = 5;
		rowSpacing = (int) (rowSpacing * scale);
		textPadding = (int) (textPadding * scale);

		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(1f);
		paint.setTextSize(9);
		paint.setColor(Color.WHITE);
		int offsetY;

		String altStr = TimeUtils.formatInteger(altitudeValue.getValue());
		String altUnit =altitudeValue.getLabel();

		// Bottom row y is adjustedDialHeight less textPadding, 711 in the 716 example; altitude,
		// accuracy and battery are placed there at 1/6, 1/2 and 5/6 of the width.
		offsetY = Math.round(adjustedDialHeight - textPadding);
		sizePoint = GraphicsUtils.drawCenteredText(altitudeLabel,
				altStr, altUnit, paint,
				canvas, 0,offsetY, oldTypeface, currentTypeface, textPadding, false ,labelSize,valueSize,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;

		GraphicsUtils.drawCenteredText(altitudeLabel,
				altStr,altUnit,
				paint, canvas, Math.round(adjustedDialWidth/6), offsetY, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		String accuStr = TimeUtils.formatInteger(accuracyValue.getValue());
		String accuUnit =accuracyValue.getLabel();

		sizePoint = GraphicsUtils.drawCenteredText(accuracyLabel,
				 accuStr, accuUnit, paint,
				canvas, 0, offsetY, oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;
		// The x returned by the accuracy block's first call sets the x of the elapsed time's first
		// call; the visible elapsed time is centered at half the width.
		float elapsedXPosition = adjustedDialWidth-20-textPadding-x;

		GraphicsUtils.drawCenteredText(accuracyLabel,
				 accuStr, accuUnit, paint,
				canvas, Math.round(adjustedDialWidth/2), offsetY, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		// Refresh the battery level at most once a minute
		long currentMillis = System.currentTimeMillis();
		if(gpsActive && currentMillis -lastBatteryCheckMillis>60000){
			lastBatteryCheckMillis = currentMillis;
			cachedBatteryLevel= (int)GPSManager.getInstance().getBatteryLevel();
		}
		String batteryStr = cachedBatteryLevel + "";

		// Unlike landscape, red is set here before both battery calls.
		if(cachedBatteryLevel<20)paint.setColor(Color.RED);

		 sizePoint = GraphicsUtils.drawCenteredText(batteryLabel,
		 batteryStr, "%", paint,
				canvas, 0, 0, oldTypeface, currentTypeface,textPadding,false,labelSize,valueSize,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;

		GraphicsUtils.drawCenteredText(batteryLabel,
		batteryStr, "%", paint,
				canvas, Math.round(adjustedDialWidth*5/6), offsetY, oldTypeface, currentTypeface,textPadding,true,labelSize,valueSize,unitSize,labelColor);

		// Elapsed row y is 4/5 of adjustedDialHeight minus columnOffset minus 8, where
		// columnOffset is -10 normally and 20 at density 1.5 or more. For 716: 573 - 20 - 8 = 545
		// on a dense screen, 573 + 10 - 8 = 575 otherwise.
		offsetY = Math.round(adjustedDialHeight*4/5);
		int columnOffset = -10;
		if(this.getResources().getDisplayMetrics().density>=1.5)columnOffset = 20;
		offsetY = offsetY-columnOffset-8;
		paint.setColor(Color.WHITE);

		String elapseStr = TimeUtils.formatDuration(elapsedTime);
		 // Elapsed time has empty label and unit text and label size 0; its value size is 72 -
		 // sizeAdjust (64 with the default typeface).
		 sizePoint = GraphicsUtils.drawCenteredText(
		 "", elapseStr, "", paint,
				canvas,elapsedXPosition, offsetY, oldTypeface, currentTypeface,textPadding,false,0,72-sizeAdjust,unitSize,labelColor);
		x = sizePoint.x;
		y = sizePoint.y;

		GraphicsUtils.drawCenteredText(
				 "", elapseStr, "", paint,
						canvas, Math.round(adjustedDialWidth/2), offsetY, oldTypeface, currentTypeface,textPadding,true,0,72-sizeAdjust,unitSize,labelColor);

		drawStatusMessage(canvas, paint);
        paint.setTypeface(oldTypeface);

	}

	/**
	 * gpsActive is true only when GPSManager has an instance that is tracking; it gates the live
	 * heading, the bearing-0 fallback and the battery refresh. A NullPointerException inside
	 * either layout is caught, which ends that frame's drawing at that point and skips the closing
	 * typeface restore.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		if(GPSManager.getInstance()!=null && GPSManager.getInstance().isTracking())gpsActive = true;
		else gpsActive = false;

		if (!isLandscape()) {
			if(!portraitMode){
				portraitMode=true;
			}
			try{
			drawPortrait(canvas);
			} catch (NullPointerException e) {}
		} else { // landscape
			if(portraitMode){
				portraitMode=false;
			}
			try{
			drawLandscape(canvas);
			} catch (NullPointerException e) {}
		}
	}

}
