/*
 * Overlay drawn above a Google Map that shows the current position and a row of live readings.
 * Each onDraw checks GPSManager, pulls speed, distance, altitude and elapsed time into fields,
 * projects the stored latitude and longitude through the map's projection, and draws a bearing
 * triangle or a circle there. It then lays out four label/value blocks left to right along the
 * top, sizing each with a measuring call before placing the next. When GPS is running without a
 * fix, a centred warning box is drawn last. setMap must be called before drawing, because the
 * projection call needs the map; a null map ends the frame inside the caught NullPointerException.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class MapOverlayView extends View {

    /**
     * Recomputed at the start of every onDraw from GPSManager's tracking state.
     */
    private boolean gpsAvailable = false;
    /**
     * Zero readings in the preferred units, so the text row can be drawn before the first GPS
     * value arrives.
     */
    protected StatusInfo speed = UnitConversions.speedInPreferredUnit(0);
    protected int textColor;
    private Paint paint;
    private double longitude;
    private double latitude;
    private float markerSize;
    private float markerRadius;
    private GoogleMap map;
    /**
     * Set only in onMeasure; used to centre the warning and to span the text band.
     */
    int viewWidth;
    int viewHeight;
    protected StatusInfo distance = UnitConversions.distanceInPreferredUnit(0);
    protected StatusInfo altitude = UnitConversions.altitudeInPreferredUnit(0);
    protected long elapsedTime = 0;
    private String speedLabel;
    private String distanceLabel;
    private String elapsedTimeLabel;
    private String altitudeLabel;
    private Typeface typeface;
    /**
     * The 15-pixel defaults are replaced in init by 8 dp converted to pixels.
     */
    private int paddingX = 15;
    private int paddingY = 15;
    public MapOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UnitConversions.speedInPreferredUnit(0);
        UnitConversions.speedInPreferredUnit(0);
        UnitConversions.altitudeInPreferredUnit(0);
        init();

    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            int screenSize = ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();

            if (specMode == MeasureSpec.AT_MOST)
                specSize = Math.min(screenSize, specSize);
            else
                specSize = screenSize;
        }

        return specSize;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            int screenSize = ((WindowManager) getContext().getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

            if (specMode == MeasureSpec.AT_MOST)
                specSize = Math.min(screenSize, specSize);
            else
                specSize = screenSize;
        }

        return specSize;
    }

    /**
     * Field initializers run before the constructor body, so the textSize set here replaces its
     * initial 55 with 30 dp in pixels.
     */
    private void init() {
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);

        typeface = FontCache.loadFont(getContext().getAssets(), "DigitalClock.ttf", Typeface.DEFAULT);


        Resources r = getContext().getResources();

        speedLabel = r.getString(R.string.speedLabel2);
        distanceLabel = r.getString(R.string.distanceLabel2);
        elapsedTimeLabel = r.getString(R.string.elapsedTimeLabel);
        altitudeLabel = r.getString(R.string.altitudeLabel);

        markerSize = GraphicsUtils.dpToPx(15, getContext());
        markerRadius = GraphicsUtils.dpToPx(7, getContext());
        paddingX = (int) GraphicsUtils.dpToPx(8, getContext());
        paddingY = (int) GraphicsUtils.dpToPx(8, getContext());;
        textSize = (int) GraphicsUtils.dpToPx(30, getContext());;
    }

    /**
     * Saves the paint's colour, size, font, style and stroke width and the canvas matrix, then
     * restores all of them, so the caller's paint and canvas come back unchanged. The identity
     * matrix places the box in plain view pixels. Worked example: a 1000-pixel-wide view and
     * 300-pixel-wide text give x = 500 - 150 = 350, and the box reaches 20 pixels beyond the text
     * on each side.
     */
    protected void drawSignalLostWarning(Canvas canvas, Paint paint) {
        if (!GPSManager.getInstance().hasGpsFix() && GPSManager.isRunning()) {
            String msg = ResourceStrings.getString(R.string.gpsSignalLost) + "!";

            int oldColor = paint.getColor();
            float oldSize = paint.getTextSize();
            Typeface oldFont = paint.getTypeface();
            Style oldStyle = paint.getStyle();
            float oldStrokeWidth = paint.getStrokeWidth();

            Matrix oldMatrix = canvas.getMatrix();
            canvas.setMatrix(new Matrix());

            paint.setTextSize(textSize);
            paint.setTypeface(Typeface.DEFAULT);

            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(1);
            IntPair size = GraphicsUtils.measureText(msg, paint);
            int x = this.viewWidth / 2 - size.getFirst() / 2;
            int y = this.viewHeight / 2 - size.getSecond() / 2;

            RectF rect = new RectF();
            rect.left = x - 20;
            rect.top = y - 20;
            rect.bottom = y + size.getSecond() + 20;
            rect.right = x + size.getFirst() + 20;

            paint.setColor(0xff333333);
            canvas.drawRoundRect(rect, 10, 10, paint);

            paint.setColor(0xffffb20d);
            // drawText takes a baseline, so half the text height is added below centre to keep the
            // text vertically centred in the box.
            canvas.drawText(msg, x, this.viewHeight / 2 + size.getSecond() / 2, paint);

            paint.setColor(oldColor);
            paint.setTextSize(oldSize);
            paint.setTypeface(oldFont);
            paint.setStyle(oldStyle);
            paint.setStrokeWidth(oldStrokeWidth);

            canvas.setMatrix(oldMatrix);
        }
    }

    /**
     * The speed code and textColor are refreshed on every call. GPS values replace the current
     * ones only when they are not null, so the last good reading stays on screen.
     */
    protected void updateFromGps() {
        // setColor runs before speed may be replaced below, so the speed block drawn this frame
        // uses the colour held by the object GPSManager returned.
        speed.setColor(Settings2.getSpeedometerTextColor());
        textColor = Settings2.getSpeedometerTextColor();
        if (gpsAvailable) {
            GPSManager gpsManager = GPSManager.getInstance();
            if (gpsManager.getSpeedValue() != null) {
                speed = gpsManager.getSpeedValue();
            }
            if (gpsManager.getDistanceValue() != null) {
                distance = gpsManager.getDistanceValue();
            }
            if (gpsManager.getAltitudeValue() != null) {
                altitude = gpsManager.getAltitudeValue();
            }
            // Unlike the other readings, elapsed time is copied even when it is zero.
            elapsedTime = gpsManager.getElapsedTime();

        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public GoogleMap getMap() {
        return this.map;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
    private int textSize = 55;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(Color.TRANSPARENT);

        // GPS counts as available only when the singleton exists and reports tracking; when it
        // does not, updateFromGps keeps the previous values.
        if (GPSManager.getInstance() != null
                && GPSManager.getInstance().isTracking())
            gpsAvailable = true;
        else
            gpsAvailable = false;

        try {
            updateFromGps();

            paint.setColor(0xff2669D1);
            paint.setStyle(Style.FILL);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
            // Converts the stored coordinates to pixel coordinates on the map's current view; it
            // needs setMap to have been called.
            Point point = map.getProjection().toScreenLocation(
                    new LatLng(latitude, longitude));

            if (gpsAvailable && GPSManager.getInstance().isBearingKnown()) {
                // Converts the bearing in degrees to radians after subtracting it from 90: a
                // bearing of 0 gives about 1.571 radians and 90 gives 0.
                float alpha = (90 - GPSManager.getInstance().getBearing()) * 3.1415927F / 180;

                GraphicsUtils.drawTriangle(point.x, point.y, alpha,
                        markerSize, markerRadius, paint, canvas);
            } else
                canvas.drawCircle(point.x, point.y, markerRadius, paint);

            // The paint's current font is kept and passed as the label font, while the loaded
            // digital typeface is used for the values.
            Typeface oldFont = paint.getTypeface();
            String text = TimeUtils.formatDecimals(speed.getValue(), Settings2.getSpeedDecimalPlaces());
            // This call passes false and the masked text, and only its returned width and height
            // are used; the matching call with true below draws the speed block.
            Point size = GraphicsUtils.drawLeftAlignedTextColored(speedLabel, TimeUtils.maskDigits(text), speed
                    .getLabel(), paint, canvas, 0, 0, oldFont, typeface, 3, false, paddingX, textSize, paddingY, textColor);
            int speedWidth = size.x;
            int speedHeight = size.y;

            // translucent band behind the text row
            paint.setColor(0x66000000);
            // The band is drawn before the visible speed text so the text sits on top; its height
            // is the measured speed height plus 5 pixels.
            canvas.drawRect(0, 0, viewWidth, speedHeight + 5, paint);

            GraphicsUtils.drawLeftAlignedTextColored(speedLabel, text, speed
                    .getLabel(), paint, canvas, 0, 0, oldFont, typeface, 3, true, paddingX, textSize, paddingY, speed.getColor());

            // Unit code 3 shows distance as an integer cut toward zero; every other unit uses the
            // speed decimal-places setting.
            if (Settings2.getUnit() != 3)
                text = TimeUtils.formatDecimals(distance.getValue(), Settings2.getSpeedDecimalPlaces());
            else
                text = "" + (int) (distance.getValue());
            paint.setColor(Color.WHITE);

            // Blocks are placed with 8-pixel gaps: with speed 200 wide, distance 150 and altitude
            // 120, distance starts at 208, altitude at 366 and elapsed time at 494.
            int startX = speedWidth + 8;
            GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, text, distance
                    .getLabel(), paint, canvas, startX, 0, oldFont, typeface, 3, true, paddingX, textSize, paddingY, textColor);
            size = GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, TimeUtils.maskDigits(text), distance
                    .getLabel(), paint, canvas, 0, 0, oldFont, typeface, 3, false, paddingX, textSize, paddingY, textColor);
            int distanceWidth = size.x;
            int distanceHeight = size.y;

            // Altitude follows the speed whole-number setting; otherwise its value goes through
            // truncateDecimal with 4.
            if (Settings2.isSpeedWholeNumber()) { // need an integer
                text = TimeUtils.formatInteger(altitude.getValue());
            } else {
                text = TimeUtils.truncateDecimal(altitude.getValue(), 4);
            }

            paint.setColor(Color.WHITE);
            int startAltitudeLabelX = startX + distanceWidth + 8;

            size = GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel, text, altitude
                    .getLabel(), paint, canvas, startAltitudeLabelX, 0, oldFont, typeface, 3, true, paddingX, textSize, paddingY, textColor);

            size = GraphicsUtils.drawLeftAlignedTextColored(altitudeLabel, TimeUtils.maskDigits(text), altitude
                    .getLabel(), paint, canvas, 0, 0, oldFont, typeface, 3, false, paddingX, textSize, paddingY, textColor);
            int altitudeWidth = size.x;
            int altitudeHeight = size.y;

            text = TimeUtils.formatDuration(elapsedTime);

            size = GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, text, "", paint, canvas, startX
                    + distanceWidth + altitudeWidth + 8 * 2, 0, oldFont,
                    typeface, 3, true, paddingX, textSize, paddingY, textColor);

            // Drawn last so the warning covers both the marker and the text row.
            drawSignalLostWarning(canvas, paint);

        } catch (NullPointerException e) {
            // ignored
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size is cached because onDraw uses these fields rather than getWidth and
        // getHeight.
        viewWidth = measureWidth(widthMeasureSpec);
        viewHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * The position setters do not invalidate the view, so a new position shows on the next redraw.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

}
