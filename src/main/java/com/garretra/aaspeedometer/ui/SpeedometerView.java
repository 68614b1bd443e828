/*
 * Renders a speedometer dial with surrounding GPS readouts onto an Android View. onDraw sets
 * gpsActive from the GPSManager singleton, then picks drawPortrait or drawLandscape by comparing
 * the view's width and height. Both methods lay the dial out in a fixed logical space of 480
 * units, with radius 225 and centre y 240, and concatenate the shared scaleMatrix so that space
 * fills the view. They call updateFromGps to refresh the StatusInfo fields before drawing anything
 * that reads them. One Paint is reused and reconfigured at every step, so each step sets the
 * colour, stroke, style, size and typeface it needs, and the status banner is drawn last so it
 * sits on top.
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
import android.view.Display;
import android.view.WindowManager;

import com.garretra.aaspeedometer.GPSManager;
import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.middletier.utility.FontCache;
import com.garretra.middletier.utility.GraphicsUtils;
import com.garretra.middletier.utility.TimeUtils;
import app.resources.text.IntPair;
import app.resources.text.ResourceStrings;

/**
 * Each frame is drawn by one of two long methods that repeat the dial code and differ mainly in
 * scaling, ring detail, heading condition and where the readouts go.
 */
public class SpeedometerView extends HudView {

    /**
     * Draws the dial when the view is at least as wide as it is tall. The dial is scaled so its
     * visible height, from the ring top down to the line that closes the arc, fills the shorter
     * side; it is centred horizontally, and the four readouts go in the view's corners.
     */
    void drawLandscape(Canvas canvas) {

        maxSpeed = Settings2.getMaxSpeed();
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Swaps viewWidth and viewHeight, so from here on viewWidth holds the view height (the
        // shorter side in landscape) and viewHeight the width; gaugeSize and the cover rectangle
        // below read the swapped values.
        int w = viewWidth;
        viewWidth = viewHeight;
        viewHeight = w;
        // With margin 15 the dial radius is 225 logical units, leaving 15 units between the ring
        // and the edge of the 480-unit layout.
        radius = 480 / 2 - margin;
        float gaugeSize = (Math.min(viewWidth, viewHeight) / 2
                - margin * viewWidth / 480f);
        // Maps the visible gauge height onto twice gaugeSize: the gauge spans radius above the
        // centre and radius·|sin(startAngle)| plus 5 below it, about 225 + 144.6 + 5 = 374.6
        // units. For a 1920 by 1080 view, gaugeSize is 540 − 15·1080/480 = 506.25, so scaleX =
        // 1012.5 / 374.6 ≈ 2.70, and the radius circle runs from about 40 to 1053 pixels down.
        float scaleX = (float) (gaugeSize / radius * 2 * radius / (radius + radius
                * Math.abs(Math.sin(startAngle * Math.PI / 180)) + 5));
        float scaleY = scaleX;
        // View size in logical units; with the 2.70 scale above, 1920 pixels become about 710
        // units, so centreX lands near 355 and the right-hand readouts are aligned against
        // modViewWidth rather than 480.
        float modViewWidth = getWidth() / scaleX;
        float modViewHeight = getHeight() / scaleY;
        centerX = modViewWidth / 2;
        // centreY stays at 240 logical units; the vertical fit comes from scaleY alone, with no
        // translation.
        centerY = 240;

        // In HUD mode the horizontal mirror, the shift by the view width and the 180-degree turn
        // about the view centre combine into a plain vertical flip: a logical point (x, y) lands
        // at (scaleX·x, height − scaleY·y).
        if (getHudMode()) {
            scaleMatrix.setScale(-scaleX, scaleY);
            scaleMatrix.postTranslate(getWidth(), 0);
            scaleMatrix.postRotate(180, getWidth() / 2, getHeight() / 2);
        } else {
            scaleMatrix.setScale(scaleX, scaleY);
        }
        // Everything drawn after this call is in logical units; drawStatusMessage later replaces
        // the matrix for its banner and then puts this one back.
        canvas.concat(scaleMatrix);

        setBackgroundColor(backgroundColor);
        // Must come before any drawing that reads speedValue, maxSpeedValue, the other StatusInfo
        // fields, hasHeading or elapsedTime, since it refreshes them for this frame.
        updateFromGps();

        // Two concentric rings: a thin one at the radius and a thicker ringColor one 4 units
        // outside it; ticks and arcs are drawn inward from the radius.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF0B268B);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setStrokeWidth(8);
        paint.setColor(ringColor);
        canvas.drawCircle(centerX, centerY, radius + 4, paint);

        float pathRadius = radius;
        int insetSize = 0;

        // The max and moving-average arcs appear only when enabled through setDisplayAvgMaxArc and
        // the max speed is above zero. Showing them sets insetSize to 6, which pushes the ticks,
        // labels and speed arc inward by 6 units to make room for the 6-wide band the arcs occupy.
        if (showAvgMaxArc && maxSpeedValue.getValue() > 0) {
            insetSize = 6;
            int arcInset = 3;
            float sAngle = startAngle;
            // Fraction of the dial for the max speed: the value divided by the range maxSpeed −
            // minSpeed, with minSpeed 0 as initialised. Nothing clamps it, so a value above
            // maxSpeed gives a fraction above 1 and an arc past endAngle; a max setting of 0 makes
            // the float division give infinity or NaN rather than throwing.
            float angle = maxSpeedValue.getValue() / (maxSpeed - minSpeed);
            float endAngle = this.endAngle;
            sAngle = sAngle + angle * (endAngle - sAngle);
            // Converting to radians and straight back leaves the degree value; subtracting
            // startAngle then gives the sweep that drawArc expects. Example: max 150 with maxSpeed
            // 200 gives 0.75, an end angle of −220 + 0.75·260 = −25 degrees, and a sweep of 195
            // degrees clockwise from startAngle.
            sAngle = sAngle * (float) Math.PI / 180 * 180
                    / (float) Math.PI - startAngle;
            paint.setColor(maxArcColor);
            paint.setStrokeWidth(insetSize);
            paint.setStyle(Paint.Style.STROKE);
            // The rectangle is inset by 3 so the 6-wide stroke, centred on its edge, fills the
            // band from radius − 6 to radius, the space freed by insetSize.
            arcRect.bottom = centerY + pathRadius - arcInset;
            arcRect.left = centerX - pathRadius + arcInset;
            arcRect.right = centerX + pathRadius - arcInset;
            arcRect.top = centerY - pathRadius + arcInset;
            canvas.drawArc(arcRect, startAngle, sAngle, false, paint);


            // The moving-average arc reuses the same rectangle and stroke and is drawn second, so
            // where it overlaps the max arc its colour is the one seen.
            sAngle = startAngle;
            angle = movingAvgValue.getValue() / (maxSpeed - minSpeed);
            endAngle = this.endAngle;
            sAngle = sAngle + angle * (endAngle - sAngle);
            sAngle = sAngle * (float) Math.PI / 180 * 180
                    / (float) Math.PI - startAngle;
            paint.setColor(movingAvgArcColor);
            canvas.drawArc(arcRect, startAngle, sAngle, false, paint);

        }


        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(19);

        // convert the speed to an angle
        float angle = startAngle;
        // Same mapping for the needle: the speed's fraction of the range picks an angle between
        // startAngle and endAngle. With speed 100 and maxSpeed 200 the angle is −220 + 0.5·260 =
        // −90 degrees, straight up on a canvas whose y axis points down.
        float needleAngle = speedValue.getValue() / (maxSpeed - minSpeed);
        angle = angle + needleAngle * (endAngle - angle);
        // needleAngle now holds radians; the speed arc below converts it back to degrees for
        // drawArc.
        needleAngle = angle * (float) Math.PI / 180;
        // Labels go on 14 major ticks, numbered 0 to 13, each speedStep apart; the integer cast
        // truncates, so maxSpeed 200 gives speedStep 15 and a top label of 195 rather than 200.
        int speedStep = (int) (maxSpeed / 13);

        // now paint the tick marks and the values... blue major ticks, white
        // minor ticks
        int tickCount = 0;
        int tickValues = 0;
        // Steps in 2-degree increments from −220 to 40 degrees, 131 ticks in all; angle is a float
        // that accumulates rounding, and the 0.0001 tolerance gives room for it so the final tick
        // near 40 degrees still passes the test.
        for (angle = startAngle * (float) Math.PI / 180;
             angle <= endAngle * Math.PI / 180 + .0001;
             angle += 2 * Math.PI / 180) {
            // Every tenth tick (every 20 degrees) is a long blue major tick that carries a label,
            // every fifth in between is a medium white tick, and the rest are short thin white
            // ticks; the tickLength field is reassigned on each pass.
            if (tickCount % 10 == 0) // major ticks
            {
                tickLength = 22;
                paint.setColor(0xFF1DB0E6);
                paint.setStrokeWidth(5);

            } else if (tickCount % 5 == 0) {

                tickLength = 19;
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4);

            } else {
                tickLength = 16;
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(2);
            }

            // Each tick runs inward along its ray from radius − insetSize for tickLength units;
            // the label anchor starts 4 units further in.
            float startTickX = (float) (centerX
                    + (radius - insetSize) * Math.cos(angle));
            float startTickY = (float) (centerY
                    + (radius - insetSize) * Math.sin(angle));
            float endTickX = (float) (centerX
                    + (radius - insetSize - tickLength) * Math.cos(angle));
            float endTickY = (float) (centerY
                    + (radius - insetSize - tickLength) * Math.sin(angle));
            float tickValueX = (float) (centerX
                    + (radius - insetSize - tickLength - 4) * Math.cos(angle));
            float tickValueY = (float) (centerY
                    + (radius - insetSize - tickLength - 4) * Math.sin(angle));
            canvas.drawLine(startTickX, startTickY, endTickX, endTickY, paint);

            // draw text of tick values on major ticks
            if (tickCount % 10 == 0) {

                String tickLabel = tickValues * speedStep + "";
                IntPair sizes = GraphicsUtils.measureText(tickLabel, paint);
                float textWidth = sizes.getFirst();
                float textHeight = sizes.getSecond();
                // 10000 acts as no limit when the cosine or sine is exactly zero, so that axis
                // does not constrain the label distance.
                double xDist = 10000, yDist = 10000;
                if (Math.cos(angle) > 0) {
                    xDist = (textWidth / 2) / Math.cos(angle);
                } else if (Math.cos(angle) < 0) {
                    xDist = (-textWidth / 2) / Math.cos(angle);
                }
                if (Math.sin(angle) > 0) {
                    yDist = (textHeight / 2) / Math.sin(angle);
                } else if (Math.sin(angle) < 0) {
                    yDist = (-textHeight / 2) / Math.sin(angle);
                }
                // dist is how far the label box's centre must sit from the anchor along the ray so
                // the box's outer edge just touches the anchor: the smaller of half-width/|cos|
                // and half-height/|sin|. At the top of the dial (−90 degrees) the sine is −1 and
                // the cosine nearly 0, so dist is half the text height and the label hangs
                // directly below the anchor.
                double dist = Math.min(xDist, yDist);
                tickValueX -= dist * Math.cos(angle);
                // Turns the box centre into the left end of the text baseline that drawText takes:
                // half the width to the left, half the height down.
                tickValueX -= textWidth / 2;
                tickValueY -= dist * Math.sin(angle);
                tickValueY += textHeight / 2;

                paint.setColor(labelColor);
                paint.setStrokeWidth(1);
                canvas.drawText(tickLabel, tickValueX, tickValueY,
                        paint);
                tickValues++;
            }

            tickCount++;

        }

        // show numeric data
        paint.setColor(speedValue.getColor());

        // Speed is formatted with the configured decimal places; more than 4 characters drops the
        // size from 110 to 100, so a longer string is drawn smaller.
        String text = TimeUtils.formatDecimals(speedValue.getValue(),
                Settings2.getSpeedDecimalPlaces());
        if (text.length() > 4) {
            paint.setTextSize(100);
        } else {
            paint.setTextSize(110);
        }
        IntPair size = GraphicsUtils.measureText(TimeUtils.maskDigits(text), paint);
        int fontHeight = size.getSecond();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        Typeface originalFont = paint.getTypeface();
        paint.setTypeface(digitalTypeface);
        // The value is centred horizontally on the dial using the width measured on the masked
        // form of the text, at y = 240 − 75 + 5 = 170 logical units, and drawn with
        // drawTextWithColor using the speed colour and the background colour.
        GraphicsUtils.drawTextWithColor(centerX - size.getFirst() / 2, centerY - radius / 3 + 5, text,
                paint, canvas, speedValue.getColor(), backgroundColor);

        text = speedValue.getLabel();
        paint.setTextSize(18);
        paint.setTypeface(originalFont);
        size = GraphicsUtils.measureText(text, paint);
        // The unit label sits above the value: its y is 185 − fontHeight, fontHeight being the
        // measured height of the large speed text, so a larger speed font lifts the label further.
        canvas.drawText(text, centerX - size.getFirst() / 2, centerY
                - radius / 3 - fontHeight + 20, paint);

        // paint the arc up to the current speed
        arcRect.set(centerX - radius + 11 + insetSize,
                centerY - radius + 11 + insetSize,
                centerX + radius - 11 - insetSize,
                centerY + radius - 11 - insetSize);
        // The rectangle is inset 11 units plus insetSize, so with the 22-wide stroke the band
        // covers radius − insetSize − 22 to radius − insetSize, the same band as the longest
        // ticks; arcColor's alpha byte is 0x88, so the ticks drawn earlier show through it.
        paint.setColor(arcColor);
        paint.setStrokeWidth(22);
        paint.setStyle(Paint.Style.STROKE);
        // Sweep in degrees from startAngle to the needle; at speed 0 the sweep is 0 and nothing is
        // painted.
        canvas.drawArc(arcRect, startAngle, needleAngle * 180
                / (float) Math.PI - startAngle, false, paint);

        // draw the speed on the inside

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        // halfRadius is radius/3 − 10, 65 units for radius 225; it sizes the inner compass disc
        // and the gap the max and average readouts keep from it.
        float halfRadius = radius / 3 - 10;
        text = TimeUtils.formatDecimals(maxSpeedValue.getValue(),
                Settings2.getSpeedDecimalPlaces());
        // The first call, at the origin with the flag false, is used for the Point it returns, the
        // block's width and height; the second call, with the flag true, uses that height to
        // centre the block vertically on centreY and puts its left edge 5 units right of the inner
        // disc.
        Point sizes = GraphicsUtils.drawLeftAlignedTextColored(maxSpeedLabel, text, "", paint, canvas,
                0, 0, originalFont, digitalTypeface, textPadding, false,
                14, 45,
                14, labelColor);
        int width = sizes.x;
        int height = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(
                maxSpeedLabel,
                text, "", paint, canvas, centerX + halfRadius + 5, centerY - height / 2f, originalFont, digitalTypeface,
                textPadding, true, 14, 45,
                14, labelColor);

        text = TimeUtils.formatDecimals(movingAvgValue.getValue(),
                Settings2.getSpeedDecimalPlaces());
        sizes = GraphicsUtils.drawLeftAlignedTextColored(movingAvgLabel, text, "", paint, canvas,
                0, 0, originalFont, digitalTypeface, textPadding, false,
                14, 45,
                14, labelColor);
        width = sizes.x;
        height = sizes.y;
        // The average readout mirrors it on the left: subtracting its measured width puts its
        // right edge 5 units left of the disc.
        GraphicsUtils.drawLeftAlignedTextColored(
                movingAvgLabel, text, "", paint, canvas, centerX - halfRadius - 5 - width, centerY - height / 2f, originalFont, digitalTypeface,
                textPadding, true, 14, 45,
                14, labelColor);


        // draw the needle
        paint.setColor(needleColor);
        paint.setStrokeWidth(6);
        GraphicsUtils.drawTrapezoid(centerX, centerY, needleAngle,
                radius - 10, 0,
                30f, paint, canvas);


        // Filling the inner disc with the background after the needle hides whatever the needle
        // drew inside halfRadius; the grey outline is then stroked on the disc's edge.
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawCircle(centerX, centerY, halfRadius, paint);
        paint.setColor(0xFFC2C5CB);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawCircle(centerX, centerY, halfRadius, paint);

        paint.setTextSize(18);
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        size = GraphicsUtils.measureText("N", paint);
        // N is centred horizontally just inside the top of the disc, its baseline its own height
        // plus 6 units below the disc's top edge.
        canvas.drawText("N", centerX - size.getFirst() / 2, centerY
                - halfRadius + size.getSecond() + 6, paint);

        // In this method the heading triangle depends only on hasHeading, which updateFromGps
        // refreshes only while tracking is active.
        if (hasHeading) {
            paint.setColor(headingColor);
            // Bearing in degrees becomes the canvas angle 90 − bearing, in radians: bearing 0
            // gives π/2 and bearing 90 gives 0.
            double rotationAngle = (90 - GPSManager.getInstance().getBearing()) * Math.PI / 180;
            GraphicsUtils.drawTriangle(centerX, centerY, (float) rotationAngle, 40,
                    10, paint, canvas);
        }

        // Without active tracking the triangle is drawn at π/2, the same angle a bearing of 0
        // gives.
        if (!gpsActive) {
            paint.setColor(headingColor);
            float rotationAngle = (float) (Math.PI / 2);
            GraphicsUtils.drawTriangle(centerX, centerY, rotationAngle, 40,
                    10, paint, canvas);
        }
        tickLength = 3;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        // Sixteen compass ticks around the inner disc's edge, even ones 6 units long and odd ones
        // 3, starting at angle 0, which points right.
        for (int i = 0; i < 16; i++) {
            if (i % 2 == 0) {
                tickLength = 6;
            } else {
                tickLength = 3;
            }

            // Each step is 0.3926991 radians; sixteen steps add up to about 6.2832 radians, one
            // full turn, so the ticks are evenly spaced around the disc.
            float startTickX = (float) (centerX + halfRadius * Math.cos(.3926991 * i));
            float startTickY = (float) (centerY + halfRadius * Math.sin(.3926991 * i));
            float endTickX = (float) (centerX + (halfRadius - tickLength) * Math.cos(.3926991 * i));
            float endTickY = (float) (centerY + (halfRadius - tickLength) * Math.sin(.3926991 * i));
            canvas.drawLine(startTickX, startTickY, endTickX, endTickY, paint);

        }

        // Distance uses the speed decimal-places setting, except when the unit setting is 3, where
        // the value is truncated to a whole number (53.9 becomes 53).
        text = Settings2.getUnit() != 3 ?
                TimeUtils.formatDecimals(distanceValue.getValue(),
                        Settings2.getSpeedDecimalPlaces()) :
                (int) distanceValue.getValue() + "";

        paint.setColor(Settings2.getSpeedometerTextColor());
        paint.setStrokeWidth(2);
        paint.setTextSize(60);
        paint.setTypeface(digitalTypeface);
        // The number is centred on the dial by its masked width and placed under the inner disc,
        // with its baseline at 240 + 75 + text height + 10 logical units.
        size = GraphicsUtils.measureText(TimeUtils.maskDigits(text), paint);
        float startX = centerX - size.getFirst() / 2 ;
        float startY = centerY + radius / 3 + size.getSecond() + 10;
        canvas.drawText(text, startX, startY, paint);

        // startX moves to the number's right end so the unit label follows it, textPadding units
        // after.
        startX += size.getFirst();
        text = distanceValue.getLabel();
        paint.setTextSize(20);
        paint.setTypeface(originalFont);
        canvas.drawText(text, startX + textPadding, startY, paint);


        // radius·sin(−220°) is about 0.643·225 ≈ 144.6, how far below the centre the two ends of
        // the dial lie; the bottom cover and the closing line are placed from it, as is the
        // landscape scale.
        float verticalLimit = (float) (radius * Math.sin(startAngle * Math.PI / 180));

        // cover bottom of the circle
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // Paints background over everything below the arc ends (from about y 389.6) to the bottom
        // of the layout, cutting off the lower part of the rings and ticks; the right edge is
        // viewHeight, which after the earlier swap holds getWidth().
        canvas.drawRect(0, centerY + Math.abs(verticalLimit) + 5, viewHeight, 480, paint);

        // line at bottom
        paint.setStrokeWidth(8);
        paint.setColor(ringColor);
        float xLimit = (float) (radius * Math.cos(startAngle * Math.PI / 180));
        // Closes the gauge with a straight ringColor line across the gap, spanning
        // |radius·cos(−220°)| ≈ 172 units either side of centreX plus 4 more, 2 units below the
        // arc ends.
        canvas.drawLine(centerX - Math.abs(xLimit) - 4, centerY + 2 + Math.abs(verticalLimit), centerX + Math.abs(xLimit) + 4,
                centerY + 2 + Math.abs(verticalLimit), paint);

        // Readout box sizes are set here each frame; the multiplications by 1.0 leave them at 17,
        // 55 and 17, spacing 5 and padding 2. Because textPadding is reassigned only here, text
        // drawn earlier in this frame used the value left from the previous frame, the initial 5
        // on the first draw.
        valueBoxWidth = (int) Math.round(17 * 1.0);
        valueBoxHeight = (int) Math.round(55 * 1.0);
        unitBoxWidth = (int) Math.round(17 * 1.0);
        itemSpacing = 5;
        textPadding = 2;
        itemSpacing *= 1.0;
        valueBoxWidth *= 1.0;
        valueBoxHeight *= 1.0;
        unitBoxWidth *= 1.0;
        textPadding *= 1.0;

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(9);
        paint.setColor(Color.WHITE);

        float leftMargin = margin;

        // Altitude goes in the bottom-left corner: the first call, given the masked value,
        // supplies the height that sets the second call's top at modViewHeight − margin − height.
        sizes = GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel,
                TimeUtils.maskDigits(TimeUtils.formatInteger(altitudeValue.getValue())), altitudeValue.getLabel(), paint, canvas,
                leftMargin, margin, originalFont, digitalTypeface, textPadding, false, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        width = sizes.x;
        height = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel,
                TimeUtils.formatInteger(altitudeValue.getValue()), altitudeValue.getLabel(), paint, canvas,
                leftMargin, modViewHeight - margin - height, originalFont, digitalTypeface, textPadding, true, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);


        text = TimeUtils.formatInteger(accuracyValue.getValue());
        String label = accuracyValue.getLabel();
        // Accuracy is drawn straight into the top-left corner at (margin, margin), so no measuring
        // call comes first.
        GraphicsUtils.drawLeftAlignedTextColored(accuracyLabel,
                text, label, paint, canvas,
                margin, margin, originalFont, digitalTypeface, textPadding, true, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);

        final long now = System.currentTimeMillis();
        // The battery level is read from GPSManager at most once a minute (60,000 ms), and only
        // when the singleton exists; between reads the cached batteryLevel is shown.
        if (GPSManager.getInstance() != null &&
                now - lastBatteryUpdate > 1 * 60 * 1000) {
            lastBatteryUpdate = now;
            batteryLevel = (int) GPSManager.getInstance().getBatteryLevel();
        }
        text = batteryLevel + "";
        sizes = GraphicsUtils.drawLeftAlignedTextColored(batteryLevelLabel, text,
                "%", paint, canvas, 0, 0, originalFont, digitalTypeface, textPadding,
                false, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        width = sizes.x;
        height = sizes.y;
        // Right-aligns the battery block by subtracting its measured width from modViewWidth less
        // margin and padding; it sits at the bottom.
        leftMargin = modViewWidth - margin - textPadding - width;
        // Below 20 percent the paint turns red for the drawing call; it is set back to white right
        // after so later readouts are not tinted.
        if (batteryLevel < 20) {
            paint.setColor(Color.RED);
        }
        GraphicsUtils.drawLeftAlignedTextColored(batteryLevelLabel, text, "%", paint, canvas,
                leftMargin, modViewHeight - margin - height, originalFont, digitalTypeface,
                textPadding, true, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        paint.setColor(Color.WHITE);

        text = TimeUtils.formatDuration(elapsedTime);
        // Elapsed time is measured through its masked form; only the returned width is used, and
        // the drawing call right-aligns the block in the top-right corner.
        sizes = GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, TimeUtils.maskDigits(text), "", paint, canvas, leftMargin,
                margin, originalFont, digitalTypeface, textPadding, false, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        width = sizes.x;
        height = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, text, "", paint, canvas, modViewWidth
                        - width - margin - textPadding, margin, originalFont, digitalTypeface, textPadding,
                true, valueBoxWidth, valueBoxHeight, unitBoxWidth, labelColor);

        // The banner is drawn last so it covers the dial while GPS is paused or has no fix.
        drawStatusMessage(canvas, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);

        // Restores the typeface the paint had before the speed and readout text switched it to
        // digitalTypeface.
        paint.setTypeface(originalFont);

    }

    /**
     * Draws the dial when the view is taller than wide: the 480-unit layout fills the width at the
     * top, and the readouts sit in two rows under the line that closes the arc.
     */
    void drawPortrait(Canvas canvas) {

        maxSpeed = Settings2.getMaxSpeed();
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Same 225-unit radius as landscape, but with no width and height swap, so gaugeSize comes
        // from the width, the shorter side.
        radius = (480 / 2 - margin);
        float gaugeSize = (Math.min(viewWidth, viewHeight) / 2
                - margin * viewWidth / 480f);
        centerX = 240;
        centerY = 240;

        // scaleX is gaugeSize / 225; for a 1080-pixel-wide view gaugeSize is 540 − 33.75 = 506.25
        // and the scale is 2.25. In general 480·scaleX equals the view width whenever the width is
        // the shorter side.
        float scaleX = gaugeSize / radius;
        float scaleY = scaleX;
        if (getHudMode()) {
            scaleMatrix.setScale(-scaleX, scaleY);
            // HUD mode mirrors horizontally, shifts, then turns 180 degrees about the view centre,
            // a net vertical flip; for a 1080 by 1920 view the dial centre lands at (540, 1920 −
            // 540 = 1380).
            scaleMatrix.postTranslate(viewWidth / 2 + centerX * scaleX,
                    centerY * scaleY - viewWidth / 2);
            scaleMatrix.postRotate(180, viewWidth / 2, viewHeight / 2);
        } else {
            scaleMatrix.setScale(scaleX, scaleY);
            // Because 480·scaleX equals the width, centreX·scaleX − width/2 works out to 0 (540 −
            // 540 in the example), so logical x maps to scaleX·x and the centre (240, 240) lands
            // at (540, 540).
            scaleMatrix.postTranslate(centerX * scaleX - viewWidth / 2, centerY * scaleY - viewWidth / 2);
        }
        // Logical width of the whole view, 480 in the example, used to right-align readouts.
        float modViewWidth = getWidth() / scaleX;

        canvas.concat(scaleMatrix);
        setBackgroundColor(backgroundColor);
        updateFromGps();

        // Only the outer ringColor ring is drawn here, not the thin ring at the radius that the
        // landscape dial adds.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(ringColor);
        canvas.drawCircle(centerX, centerY, radius + 4, paint);

        float pathRadius = radius;
        int insetSize = 0;

        // Arcs, ticks, labels, speed text, speed arc and inner readouts follow the same geometry
        // as in drawLandscape, with the same worked numbers.
        if (showAvgMaxArc && maxSpeedValue.getValue() > 0) {
            insetSize = 6;
            int arcInset = 3;
            float sAngle = startAngle;
            float angle = maxSpeedValue.getValue() / (maxSpeed - minSpeed);
            float endAngle = this.endAngle;
            sAngle = sAngle + angle * (endAngle - sAngle);
            sAngle = sAngle * (float) Math.PI / 180 * 180
                    / (float) Math.PI - startAngle;
            paint.setColor(maxArcColor);
            paint.setStrokeWidth(insetSize);
            paint.setStyle(Paint.Style.STROKE);
            arcRect.bottom = centerY + pathRadius - arcInset;
            arcRect.left = centerX - pathRadius + arcInset;
            arcRect.right = centerX + pathRadius - arcInset;
            arcRect.top = centerY - pathRadius + arcInset;
            canvas.drawArc(arcRect, startAngle, sAngle, false, paint);


            sAngle = startAngle;
            angle = movingAvgValue.getValue() / (maxSpeed - minSpeed);
            endAngle = this.endAngle;
            sAngle = sAngle + angle * (endAngle - sAngle);
            sAngle = sAngle * (float) Math.PI / 180 * 180
                    / (float) Math.PI - startAngle;
            paint.setColor(movingAvgArcColor);
            canvas.drawArc(arcRect, startAngle, sAngle, false, paint);

        }


        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(19);

        // convert the speed to an angle
        float angle = startAngle;
        float needleAngle = speedValue.getValue() / (maxSpeed - minSpeed);
        angle = angle + needleAngle * (endAngle - angle);
        needleAngle = angle * (float) Math.PI / 180;
        int speedStep = (int) (maxSpeed / 13);

        // now paint the tick marks and the values... blue major ticks, white
        // minor ticks
        int tickCount = 0;
        int tickValues = 0;
        for (angle = startAngle * (float) Math.PI / 180;
             angle <= endAngle * Math.PI / 180 + .0001;
             angle += 2 * Math.PI / 180) {
            if (tickCount % 10 == 0) // major ticks
            {
                tickLength = 22;
                paint.setColor(0xFF1DB0E6);
                paint.setStrokeWidth(5);

            } else if (tickCount % 5 == 0) {

                tickLength = 19;
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(4);

            } else {
                tickLength = 16;
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(2);
            }

            float startTickX = (float) (centerX
                    + (radius - insetSize) * Math.cos(angle));
            float startTickY = (float) (centerY
                    + (radius - insetSize) * Math.sin(angle));
            float endTickX = (float) (centerX
                    + (radius - insetSize - tickLength) * Math.cos(angle));
            float endTickY = (float) (centerY
                    + (radius - insetSize - tickLength) * Math.sin(angle));
            float tickValueX = (float) (centerX
                    + (radius - insetSize - tickLength - 4) * Math.cos(angle));
            float tickValueY = (float) (centerY
                    + (radius - insetSize - tickLength - 4) * Math.sin(angle));
            canvas.drawLine(startTickX, startTickY, endTickX, endTickY, paint);

            // draw text of tick values on major ticks
            if (tickCount % 10 == 0) {

                String tickLabel = tickValues * speedStep + "";
                IntPair sizes = GraphicsUtils.measureText(tickLabel, paint);
                float textWidth = sizes.getFirst();
                float textHeight = sizes.getSecond();
                double xDist = 10000, yDist = 10000;
                if (Math.cos(angle) > 0) {
                    xDist = (textWidth / 2) / Math.cos(angle);
                } else if (Math.cos(angle) < 0) {
                    xDist = (-textWidth / 2) / Math.cos(angle);
                }
                if (Math.sin(angle) > 0) {
                    yDist = (textHeight / 2) / Math.sin(angle);
                } else if (Math.sin(angle) < 0) {
                    yDist = (-textHeight / 2) / Math.sin(angle);
                }
                double dist = Math.min(xDist, yDist);
                tickValueX -= dist * Math.cos(angle);
                tickValueX -= textWidth / 2;
                tickValueY -= dist * Math.sin(angle);
                tickValueY += textHeight / 2;

                paint.setColor(labelColor);
                paint.setStrokeWidth(1);
                canvas.drawText(tickLabel, tickValueX, tickValueY,
                        paint);
                tickValues++;
            }

            tickCount++;

        }

        // show numeric data
        paint.setColor(speedValue.getColor());

        String text = TimeUtils.formatDecimals(speedValue.getValue(),
                Settings2.getSpeedDecimalPlaces());
        if (text.length() > 4) {
            paint.setTextSize(100);
        } else {
            paint.setTextSize(110);
        }
        IntPair size = GraphicsUtils.measureText(TimeUtils.maskDigits(text), paint);
        int fontHeight = size.getSecond();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        Typeface originalFont = paint.getTypeface();
        paint.setTypeface(digitalTypeface);
        GraphicsUtils.drawTextWithColor(centerX - size.getFirst() / 2, centerY - radius / 3 + 5, text,
                paint, canvas, speedValue.getColor(), backgroundColor);

        text = speedValue.getLabel();
        paint.setTextSize(18);
        paint.setTypeface(originalFont);
        size = GraphicsUtils.measureText(text, paint);
        canvas.drawText(text, centerX - size.getFirst() / 2, centerY
                - radius / 3 - fontHeight + 20, paint);

        // paint the arc up to the current speed
        arcRect.set(centerX - radius + 11 + insetSize,
                centerY - radius + 11 + insetSize,
                centerX + radius - 11 - insetSize,
                centerY + radius - 11 - insetSize);
        paint.setColor(arcColor);
        paint.setStrokeWidth(22);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcRect, startAngle, needleAngle * 180
                / (float) Math.PI - startAngle, false, paint);

        // draw the speed on the inside

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        float halfRadius = radius / 3 - 10;
        text = TimeUtils.formatDecimals(maxSpeedValue.getValue(),
                Settings2.getSpeedDecimalPlaces());
        Point sizes = GraphicsUtils.drawLeftAlignedTextColored(maxSpeedLabel, text, "", paint, canvas,
                0, 0, originalFont, digitalTypeface, textPadding, false,
                14, 45,
                14, labelColor);
        int width = sizes.x;
        int height = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(
                maxSpeedLabel,
                text, "", paint, canvas, centerX + halfRadius + 5, centerY - height / 2f, originalFont, digitalTypeface,
                textPadding, true, 14, 45,
                14, labelColor);

        text = TimeUtils.formatDecimals(movingAvgValue.getValue(),
                Settings2.getSpeedDecimalPlaces());
        sizes = GraphicsUtils.drawLeftAlignedTextColored(movingAvgLabel, text, "", paint, canvas,
                0, 0, originalFont, digitalTypeface, textPadding, false,
                14, 45,
                14, labelColor);
        width = sizes.x;
        height = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(
                movingAvgLabel, text, "", paint, canvas, centerX - halfRadius - 5 - width, centerY - height / 2f, originalFont, digitalTypeface,
                textPadding, true, 14, 45,
                14, labelColor);


        // draw the needle
        paint.setColor(needleColor);
        paint.setStrokeWidth(6);
        GraphicsUtils.drawTrapezoid(centerX, centerY, needleAngle,
                radius - 10, 0,
                30f, paint, canvas);


        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawCircle(centerX, centerY, halfRadius, paint);
        paint.setColor(0xFFC2C5CB);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawCircle(centerX, centerY, halfRadius, paint);

        paint.setTextSize(18);
        paint.setStrokeWidth(1);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        size = GraphicsUtils.measureText("N", paint);
        canvas.drawText("N", centerX - size.getFirst() / 2, centerY
                - halfRadius + size.getSecond() + 6, paint);

        // Here the heading triangle needs both hasHeading and active tracking; hasHeading keeps
        // its last value when tracking stops, since updateFromGps refreshes it only while active.
        if (hasHeading && gpsActive) {
            paint.setColor(headingColor);
            double rotationAngle = (90 - GPSManager.getInstance().getBearing()) * Math.PI / 180;
            GraphicsUtils.drawTriangle(centerX, centerY, (float) rotationAngle, 40,
                    10, paint, canvas);
        }

        if (!gpsActive) {
            paint.setColor(headingColor);
            float rotationAngle = (float) (Math.PI / 2);
            GraphicsUtils.drawTriangle(centerX, centerY, rotationAngle, 40,
                    10, paint, canvas);
        }
        tickLength = 3;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        for (int i = 0; i < 16; i++) {
            if (i % 2 == 0) {
                tickLength = 6;
            } else {
                tickLength = 3;
            }

            float startTickX = (float) (centerX + halfRadius * Math.cos(.3926991 * i));
            float startTickY = (float) (centerY + halfRadius * Math.sin(.3926991 * i));
            float endTickX = (float) (centerX + (halfRadius - tickLength) * Math.cos(.3926991 * i));
            float endTickY = (float) (centerY + (halfRadius - tickLength) * Math.sin(.3926991 * i));
            canvas.drawLine(startTickX, startTickY, endTickX, endTickY, paint);

        }

        text = Settings2.getUnit() != 3 ?
                TimeUtils.formatDecimals(distanceValue.getValue(),
                        Settings2.getSpeedDecimalPlaces()) :
                (int) distanceValue.getValue() + "";

        paint.setColor(Settings2.getSpeedometerTextColor());
        paint.setStrokeWidth(2);
        paint.setTextSize(60);
        paint.setTypeface(digitalTypeface);
        size = GraphicsUtils.measureText(TimeUtils.maskDigits(text), paint);
        float startX = centerX - size.getFirst() / 2 ;
        float startY = centerY + radius / 3 + size.getSecond() + 10;
        canvas.drawText(text, startX, startY, paint);

        startX += size.getFirst();
        text = distanceValue.getLabel();
        paint.setTextSize(20);
        paint.setTypeface(originalFont);
        canvas.drawText(text, startX + textPadding, startY, paint);


        float verticalLimit = (float) (radius * Math.sin(startAngle * Math.PI / 180));

        // cover bottom of the circle
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // The cover spans the full 480-unit width, which the scale fits to the view width.
        canvas.drawRect(0, centerY + Math.abs(verticalLimit) + 5, 480, 480, paint);

        // line at bottom
        paint.setStrokeWidth(8);
        paint.setColor(ringColor);
        float xLimit = (float) (radius * Math.cos(startAngle * Math.PI / 180));
        canvas.drawLine(centerX - Math.abs(xLimit) - 4, centerY + 2 + Math.abs(verticalLimit), centerX + Math.abs(xLimit) + 4,
                centerY + 2 + Math.abs(verticalLimit), paint);

        // Portrait boxes are slightly larger than the landscape ones: 18, 60 and 18.
        valueBoxWidth = (int) Math.round(18 * 1.0);
        valueBoxHeight = (int) Math.round(60 * 1.0);
        unitBoxWidth = (int) Math.round(18 * 1.0);
        itemSpacing = 5;
        textPadding = 2;
        itemSpacing *= 1.0;
        valueBoxWidth *= 1.0;
        valueBoxHeight *= 1.0;
        unitBoxWidth *= 1.0;
        textPadding *= 1.0;

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setTextSize(9);
        paint.setColor(Color.WHITE);

        // Rows start at the left padding; the first row's top works out to paddingTop + 240 + 2 +
        // 144.6 + 18, about 404.6 units plus padding.
        int leftMargin = getPaddingLeft();
        // first row starts just below the line at the bottom of the dial
        float rowTopMargin = getPaddingTop() + (centerY + 2 + Math.abs(verticalLimit)) + 18;

        sizes = GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel,
                TimeUtils.formatInteger(altitudeValue.getValue()), altitudeValue.getLabel(), paint, canvas,
                leftMargin, rowTopMargin, originalFont, digitalTypeface, textPadding, false, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        width = sizes.x;
        height = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel,
                TimeUtils.formatInteger(altitudeValue.getValue()), altitudeValue.getLabel(), paint, canvas,
                leftMargin, rowTopMargin, originalFont, digitalTypeface, textPadding, true, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);


        // leftMargin is advanced past the altitude block for the measuring call only; the drawing
        // call right-aligns accuracy against modViewWidth, so the first row holds altitude at the
        // left edge and accuracy at the right.
        leftMargin += width + itemSpacing;
        text = TimeUtils.formatInteger(accuracyValue.getValue());
        String label = accuracyValue.getLabel();
        sizes = GraphicsUtils.drawLeftAlignedTextColored(accuracyLabel,
                text, label, paint, canvas,
                leftMargin, rowTopMargin, originalFont, digitalTypeface, textPadding, false, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        width = sizes.x;
        int accuracyHeight = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(accuracyLabel,
                text, label, paint, canvas,
                modViewWidth - margin - textPadding - width, rowTopMargin, originalFont, digitalTypeface,
                textPadding, true, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);

        // The second row starts below the accuracy block with twice itemSpacing, 10 units, of
        // extra gap, and goes back to the left padding.
        rowTopMargin += accuracyHeight + itemSpacing * 2;
        leftMargin = getPaddingLeft();
        final long now = System.currentTimeMillis();
        // The battery is refreshed at most once a minute, here only while tracking is active; the
        // cached value is shown otherwise.
        if (gpsActive &&
                now - lastBatteryUpdate > 1 * 60 * 1000) {
            lastBatteryUpdate = now;
            batteryLevel = (int) GPSManager.getInstance().getBatteryLevel();
        }
        text = batteryLevel + "";
        // The red is set before both calls here, so it applies to the measuring call as well as
        // the drawing one.
        if (batteryLevel < 20) {
            paint.setColor(Color.RED);
        }
        sizes = GraphicsUtils.drawLeftAlignedTextColored(batteryLevelLabel, text,
                "%", paint, canvas, 0, 0, originalFont, digitalTypeface, textPadding,
                false, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        width = sizes.x;
        height = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(batteryLevelLabel, text, "%", paint, canvas,
                leftMargin, rowTopMargin, originalFont, digitalTypeface,
                textPadding, true, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        paint.setColor(Color.WHITE);

        text = TimeUtils.formatDuration(elapsedTime);
        // Elapsed time shares the second row with the battery, right-aligned against modViewWidth.
        sizes = GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, text, "", paint, canvas, leftMargin,
                rowTopMargin, originalFont, digitalTypeface, textPadding, false, valueBoxWidth,
                valueBoxHeight, unitBoxWidth, labelColor);
        width = sizes.x;
        height = sizes.y;
        GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, text, "", paint, canvas, modViewWidth
                        - width - margin - textPadding, rowTopMargin, originalFont, digitalTypeface, textPadding,
                true, valueBoxWidth, valueBoxHeight, unitBoxWidth, labelColor);

        drawStatusMessage(canvas, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);

        paint.setTypeface(originalFont);

    }


    /**
     * Single Paint shared by every drawing step and by drawStatusMessage, created in
     * initResources; its settings carry over between steps and between frames.
     */
    Paint paint;
    /**
     * Static, so every instance uses the same Matrix; each draw method starts with setScale, which
     * replaces the previous contents before the post operations.
     */
    static Matrix scaleMatrix = new Matrix();
    float centerX = 120, centerY = 120;
    /**
     * Dial sweep in canvas degrees, where 0 points right and angles grow clockwise: −220 is lower
     * left and 40 lower right, a 260-degree sweep with the gap at the bottom.
     */
    float startAngle = -220, endAngle = 40;
    /**
     * maxSpeed is reloaded from Settings2 at the start of each draw; minSpeed is the bottom of the
     * scale.
     */
    float maxSpeed, minSpeed = 0;
    /**
     * Overwritten on every draw: radius becomes 225 and the centre is set for the chosen layout.
     */
    float radius = 120;
    float tickLength = 5;
    int textPadding = 5;
    RectF arcRect = new RectF();

    float dialScale = (float) 0.85;

    /**
     * Set by onMeasure and isLandscape and reassigned by the draw methods, which swap them in
     * landscape.
     */
    int viewWidth, viewHeight;

    /**
     * Layout margin in logical units; radius is 240 − margin.
     */
    int margin = 15;
    int valueBoxWidth = 12;
    int valueBoxHeight = 40;
    int unitBoxWidth = 12;
    int itemSpacing = 25;

    /**
     * Called from the constructor, so paint exists before the first onDraw. Label strings come
     * from resources and the background colour from Settings2 at this point; the digital typeface
     * is loaded through FontCache from the assets, with Typeface.DEFAULT passed as the third
     * argument.
     */
    private void initResources() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        digitalTypeface = FontCache.loadFont(getContext().getAssets(), "DigitalClock.ttf", Typeface.DEFAULT);
        Resources res = getResources();
        maxSpeedLabel = res.getString(R.string.maxSpeedLabel3);
        movingAvgLabel = res.getString(R.string.movingAvgLabel);
        altitudeLabel = res.getString(R.string.altitudeLabel);
        accuracyLabel = res.getString(R.string.accuracyLabel);
        batteryLevelLabel = res.getString(R.string.batteryLevelLabel);
        elapsedTimeLabel = res.getString(R.string.elapsedTimeLabel);
        backgroundColor = Settings2.getSpeedometerBackgroundColor();
    }

    /**
     * Height for onMeasure: an EXACTLY spec is taken as is, AT_MOST is capped by the default
     * display's height, and UNSPECIFIED uses the display height. Example: AT_MOST 800 on a
     * 1920-high display gives 800.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specModeHeight = MeasureSpec.getMode(measureSpec);
        int specSizeHeight = MeasureSpec.getSize(measureSpec);
        if (specModeHeight == MeasureSpec.EXACTLY) {
            result = specSizeHeight;
        }
        else {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int height = display.getHeight();
            if (specModeHeight == MeasureSpec.AT_MOST) {
                result = Math.min(height, specSizeHeight);
            }
            else {
                result = height;
            }
        }
        return result;
    }

    /**
     * Width counterpart: EXACTLY uses the spec size, AT_MOST the smaller of spec and display
     * width, and UNSPECIFIED the display width.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specModeWidth = MeasureSpec.getMode(measureSpec);
        int specSizeWidth = MeasureSpec.getSize(measureSpec);
        if (specModeWidth == MeasureSpec.EXACTLY) {
            result = specSizeWidth;
        }
        else {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            if (specModeWidth == MeasureSpec.AT_MOST) {
                result = Math.min(width, specSizeWidth);
            }
            else {
                result = width;
            }
        }
        return result;
    }

    /**
     * Returns {centre x, centre y, radius} of the circle through three points, reading the first
     * three entries of each array. Subtracting the circle equation for point 1 from point 0, and
     * for point 2 from point 1, leaves two linear equations in the centre, solved by Cramer's
     * rule. Example: (0,1), (1,0), (−1,0) give centre (0,0) and radius 1. Collinear points make
     * the denominators zero, and the float division then yields infinity or NaN.
     */
    protected float[] solveCircle(float[] x, float[] y) {
        float[] result = new float[3];

        float cx1 = -2 * (x[0] - x[1]), cy1 = -2 * (y[0] - y[1]), c1 = x[0]
                * x[0] - x[1] * x[1] + y[0] * y[0] - y[1] * y[1];
        float cx2 = -2 * (x[1] - x[2]), cy2 = -2 * (y[1] - y[2]), c2 = x[1]
                * x[1] - x[2] * x[2] + y[1] * y[1] - y[2] * y[2];

        result[0] = (cy1 * c2 - cy2 * c1) / (cy2 * cx1 - cy1 * cx2);
        result[1] = (cx1 * c2 - cx2 * c1) / (cx2 * cy1 - cx1 * cy2);

        result[2] = (float) Math.sqrt((x[0] - result[0]) * (x[0] - result[0])
                + (y[0] - result[1]) * (y[0] - result[1]));
        return result;
    }

    Typeface digitalTypeface;
    private String maxSpeedLabel, movingAvgLabel, altitudeLabel,
            accuracyLabel, batteryLevelLabel, elapsedTimeLabel;
    /**
     * Static, so all instances share one background colour; it is set from Settings2 in
     * initResources and used both as the View background and as the fill that hides parts of the
     * dial.
     */
    public static int backgroundColor;

    /**
     * Draws only while tracking is active: a paused message when paused, nothing when there is a
     * fix, otherwise a signal-lost message. The banner is laid out in screen pixels, centred on
     * the view, with a rounded box reaching 20 pixels beyond the text on each side.
     */
    protected void drawStatusMessage(Canvas canvas, Paint paint) {
        String message = "";
        if (gpsActive) {
            if (GPSManager.getInstance().isPaused()) {
                message = ResourceStrings.getString(R.string.paused);
            }
            else if (GPSManager.getInstance().hasGpsFix()) {
                return;
            }
            else {
                message = ResourceStrings.getString(R.string.gpsSignalLost);
            }
            int oldColor = paint.getColor();
            float oldSize = paint.getTextSize();
            Typeface oldTypeface = paint.getTypeface();
            Paint.Style oldStyle = paint.getStyle();
            float oldStrokeWidth = paint.getStrokeWidth();
            // Paint settings and the canvas matrix are saved so the caller's scaled drawing state
            // is intact after the banner.
            Matrix oldMatrix = canvas.getMatrix();

            paint.setTextSize(45);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1);
            IntPair size =
                    GraphicsUtils.measureText(message, paint);
            // Centres the text box in the view's pixel size; this local margin of 20 shadows the
            // 15-unit field.
            int leftPos = getWidth() / 2 - size.getFirst() / 2;
            int topPos = getHeight() / 2 - size.getSecond() / 2;
            int margin = 20;
            RectF rect = new RectF();
            rect.left = leftPos - margin;
            rect.top = topPos - margin;
            rect.bottom = topPos + size.getSecond() + margin;
            rect.right = leftPos + size.getFirst() + margin;
            paint.setColor(0xFF333333);
            // A fresh matrix puts the banner in plain pixels; in HUD mode it is flipped vertically
            // about the box's centre, matching the flipped dial.
            Matrix bannerMatrix = new Matrix();
            if (getHudMode()) {
                bannerMatrix.postScale(1, -1, (rect.left + rect.right) / 2, (rect.top + rect.bottom) / 2);
            }
            // setMatrix replaces the dial's scale matrix rather than concatenating with it, so the
            // box and text are not scaled with the dial.
            canvas.setMatrix(bannerMatrix);
            canvas
                    .drawRoundRect(rect, 10, 10,
                            paint);
            paint.setColor(0xFFFFB20D);
            canvas
                    .drawText(message, getWidth() / 2
                                    - size.getFirst() / 2, getHeight() / 2
                                    + size.getSecond() / 2,
                            paint);
            // Restores every saved setting so the caller continues with the paint and matrix it
            // had.
            paint.setColor(oldColor);
            paint.setTextSize(oldSize);
            paint.setTypeface(oldTypeface);
            paint.setStyle(oldStyle);
            paint.setStrokeWidth(oldStrokeWidth);
            canvas.setMatrix(oldMatrix);
        }
    }
    /**
     * Time in milliseconds of the last battery read; starting at 0 makes the first draw that
     * reaches the check read it.
     */
    long lastBatteryUpdate = 0;
    int batteryLevel;

    protected boolean portraitMode = true;
    /**
     * Start at 0 in the preferred units so the dial can draw before any GPS data; updateFromGps
     * replaces them with GPSManager's objects when available. accuracyValue is created with the
     * altitude conversion.
     */
    protected StatusInfo speedValue = UnitConversions.speedInPreferredUnit(0),
            maxSpeedValue = UnitConversions.speedInPreferredUnit(0),
            movingAvgValue = UnitConversions.speedInPreferredUnit(0),
            distanceValue = UnitConversions.distanceInPreferredUnit(0),
            altitudeValue = UnitConversions.altitudeInPreferredUnit(0),
            accuracyValue = UnitConversions.altitudeInPreferredUnit(0);
    protected boolean hasHeading = false;
    protected long elapsedTime = 0;
    protected float speedMetersPerSecond = 0;
    protected boolean gpsActive = false;
    /**
     * Reread from Settings2 on every updateFromGps call.
     */
    protected int labelColor = Settings2.getSpeedometerTextColor();
    private int ringColor = 0xFFE88D22, headingColor = 0xFF51C98C, needleColor = 0xFFFA8214;
    private int arcColor = 0x880F5092, maxArcColor = 0xFFDC5454, movingAvgArcColor = 0xFF51C98C;
    /**
     * Off by default; when on, the arcs appear only once the max speed is above 0.
     */
    private boolean showAvgMaxArc = false;

    /**
     * Takes effect on the next draw; showing the arcs also moves the ticks and speed arc 6 units
     * inward.
     */
    public void setDisplayAvgMaxArc(boolean showAvgMaxArc) {
        this.showAvgMaxArc = showAvgMaxArc;
    }

    /**
     * Refreshes the displayed values at the start of each draw. With tracking active, each
     * StatusInfo is replaced by GPSManager's only when the returned one is non-null, so a missing
     * value keeps the previous one; bearing availability and elapsed time are taken as well.
     * Without tracking the values stay as they were and only the speed colour is reset to the text
     * colour setting.
     */
    protected void updateFromGps() {
        labelColor = Settings2.getSpeedometerTextColor();
        if (gpsActive) {
            GPSManager gpsManager = GPSManager.getInstance();
            if (gpsManager.getSpeedValue() != null) {
                speedValue = gpsManager.getSpeedValue();
                speedMetersPerSecond = gpsManager.getSpeed();
            }
            if (gpsManager.getMaxSpeedValue() != null)
                maxSpeedValue = gpsManager.getMaxSpeedValue();
            if (gpsManager.getAverageSpeedValue() != null)
                movingAvgValue = gpsManager.getAverageSpeedValue();
            if (gpsManager.getDistanceValue() != null)
                distanceValue = gpsManager.getDistanceValue();
            if (gpsManager.getAltitudeValue() != null)
                altitudeValue = gpsManager.getAltitudeValue();
            if (gpsManager.getAccuracyValue() != null)
                accuracyValue = gpsManager.getAccuracyValue();
            hasHeading = gpsManager.isBearingKnown();
            elapsedTime = gpsManager.getElapsedTime();
        } else {
            speedValue.setColor(Settings2.getSpeedometerTextColor());
        }

        // Demo mode sets fixed values after the GPS update, so they win over live data;
        // batteryLevel 90 can still be replaced by the once-a-minute battery read later in the
        // same draw.
        if (demoMode) {
            maxSpeedValue.setValue(580.8f);
            movingAvgValue.setValue(45);
            speedValue.setValue(888.8f);
            distanceValue.setValue(53);
            altitudeValue.setValue(1023);
            accuracyValue.setValue(13);
            elapsedTime = 2000000;
            batteryLevel = 90;
        }
    }
    protected boolean demoMode = false;

    /**
     * Returns 0 to 100 from the current location's accuracy, or 0 unless GPSManager exists, is
     * tracking, has a location with an accuracy and has a fix. Example: accuracy 50 gives
     * (50·100)/97.25 ≈ 51.4, truncated to 51.
     */
    protected int getGPSStrength() {
        GPSManager gpsManager = GPSManager.getInstance();

        if (gpsManager != null && gpsManager.isTracking() &&
                gpsManager.getCurrentLocation() != null &&
                gpsManager.hasGpsFix() &&
                gpsManager.getCurrentLocation().hasAccuracy()) {
            float accuracy = gpsManager.getCurrentLocation().getAccuracy();
            // linear scale: an accuracy of 2.75 or better gives 100, an accuracy of 100 gives 0
            if (accuracy <= 2.75) return 100;
            return (int) (((100 - accuracy) * 100) / (100 - 2.75));
        }

        return 0;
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
        }
        return false;
    }

    /**
     * Two-argument constructor used when the view is inflated from a layout; resources are set up
     * immediately.
     */
    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Decides gpsActive before drawing, since updateFromGps, the heading triangle, the battery
     * refresh and drawStatusMessage all read it.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (GPSManager.getInstance() != null && GPSManager.getInstance().isTracking()) {
            gpsActive = true;
        } else {
            gpsActive = false;
        }
        if (!isLandscape()) {
            // portraitMode records which layout was drawn last.
            if (!portraitMode) {
                portraitMode = true;
            }
            // A NullPointerException from drawing stops the frame where it was thrown; anything
            // already drawn stays on the canvas.
            try {
                drawPortrait(canvas);
            } catch (NullPointerException e) {
                // the frame is skipped
            }
        } else {
            if (portraitMode) {
                portraitMode = false;
            }
            try {
                drawLandscape(canvas);
            } catch (NullPointerException e) {
                // the frame is skipped
            }
        }
    }

    /**
     * Records the measured size in viewWidth and viewHeight while reporting it; the draw methods
     * overwrite those fields each frame.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = measureWidth(widthMeasureSpec);
        final int h = measureHeight(heightMeasureSpec);
        setMeasuredDimension(viewWidth = w, viewHeight = h);
    }
}
