/*
 * Draws a speedometer face on every onDraw: a vertical gradient, a filled circle, two thick arcs,
 * a heading triangle, then the speed value with its unit label and the status message. All
 * geometry is laid out in a virtual space 480 units tall, and scaleMatrix maps it to the real view
 * height, flipping it in HUD mode. onDraw sets gpsActive from GPSManager before drawLandscape
 * reads it. pointsX, pointsY and arcBounds are scratch buffers reused by the three solveCircle
 * calls in turn.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.garretra.aaspeedometer.GPSManager;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.middletier.utility.GraphicsUtils;
import com.garretra.middletier.utility.TimeUtils;
import app.resources.text.IntPair;

public class ArcView extends SpeedometerView {
	
	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();		
	}

	void drawLandscape(Canvas canvas) {
		

		// A view 720 pixels tall gives ratio 1.5, so a 1280-pixel width becomes a virtual width of
		// about 853.
		float ratio = getHeight() / 480f;
		
		if (getHudMode()){
			// The negative x scale mirrors content into negative x, and the translation by
			// viewWidth brings it back on screen. The 180 degree turn about the centre then makes
			// the net effect an upside-down image.
			scaleMatrix.setScale(-ratio, ratio);
			scaleMatrix.postTranslate(viewWidth, 0);
			scaleMatrix.postRotate(180, viewWidth / 2, viewHeight / 2);
		} 
		else
			scaleMatrix.setScale(ratio, ratio);

		setBackgroundColor(backgroundColor);
		
		canvas.concat(scaleMatrix);

		updateFromGps();

		float virtualWidth = this.getWidth() / ratio;
		float virtualHeight = this.getHeight() / ratio;
		
		float midX = virtualWidth / 2, midY = virtualHeight / 2;
		float lowerBoundY = midY + virtualHeight / 3;
		
		UnitConversions.metersPerSecondToMph(speedMetersPerSecond); 
		
		// The gradient runs from the fixed colour at the top to the background colour at
		// lowerBoundY, and CLAMP keeps the background colour below that line.
		paint.setShader(new LinearGradient(0, 0, 0, lowerBoundY, 0xFF00C5EF, backgroundColor, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), paint);

		paint.setShader(null);
		
		paint.setStrokeWidth(1);
		pointsX[0] = midX;
		pointsX[1] = midX - midX + 20; // include the face border
		pointsX[2] = midX + midX - 20;

		// The first circle passes through the top point at circleTopY and through points 20 units
		// in from each side at lowerBoundY. Filled with the background colour, it covers the
		// gradient inside it.
		float circleTopY = midY - virtualHeight / 8;
		pointsY[0] = circleTopY;
		pointsY[1] = pointsY[2] = lowerBoundY;

		// Finds the circle through the three points; circle holds centre x, centre y and radius.
		float[] circle = solveCircle(pointsX, pointsY);		
		
		paint.setColor(backgroundColor);
		canvas.drawCircle(circle[0], circle[1], circle[2], paint);

		
		pointsX[0] = midX;
		pointsX[1] = midX + virtualWidth / 6;
		pointsX[2] = midX + midX - 20;
				
		pointsY[0] = 20;
		pointsY[1] = midY - virtualHeight / 4;
		pointsY[2] = lowerBoundY;

		circle = solveCircle(pointsX, pointsY);
		// The bounds are widened by midY, which is half of virtualHeight. With a stroke
		// virtualHeight wide centred on radius r + midY, the stroke's inner edge lies exactly on
		// the solved circle and its outer half paints everything beyond it.
		arcBounds.left = circle[0] - circle[2] - midY;
		arcBounds.right = circle[0] + circle[2] + midY;
		arcBounds.top = circle[1] - circle[2] - midY;
		arcBounds.bottom = circle[1] + circle[2] + midY;

		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(virtualHeight);
		// Angles run clockwise from 3 o'clock, so a sweep of -90 from 0 covers the upper right
		// quarter, and the arc at 154 (180 sweeping 90) covers the upper left quarter.
		canvas.drawArc(arcBounds, 0, -90, false, paint);
	
		pointsX[0] = midX;
		pointsX[1] = midX - virtualWidth / 6;
		pointsX[2] = midX - midX + 20;
		pointsY[0] = 20;
		pointsY[1] = midY - virtualHeight / 4;
		pointsY[2] = lowerBoundY;

		circle = solveCircle(pointsX, pointsY);
		arcBounds.left = circle[0] - circle[2] - midY;
		arcBounds.right = circle[0] + circle[2] + midY;
		arcBounds.top = circle[1] - circle[2] - midY;
		arcBounds.bottom = circle[1] + circle[2] + midY;
		
		canvas.drawArc(arcBounds, 180, 90, false, paint);
		
		
		paint.setStyle(Paint.Style.FILL);
		
		if (gpsActive && hasHeading) {
			paint.setColor(0xFFFF0066);
			// Turns a compass bearing into 90 minus it: bearing 0 gives 90 degrees, the same
			// direction the fixed π/2 at 170 uses, and bearing 90 gives 0.
			float direction = 90 - GPSManager.getInstance().getBearing();
			float angleRad = direction * (float) Math.PI / 180f;
			// The triangle is centred halfway between the top margin of 20 and circleTopY, sized
			// by fractions of that gap.
			float ringWidth =  (circleTopY - 20) / 6;
			float triangleHeight = (circleTopY - 20) / 2;
			GraphicsUtils.drawTriangle(midX, (circleTopY + 20) / 2, angleRad, ringWidth, triangleHeight, paint, canvas);			
		}
		
		// When tracking stops the triangle points at a fixed π/2. When tracking runs without a
		// heading, no triangle is drawn.
		if (!gpsActive){
			paint.setColor(0xFFFF0066);
			float direction = (float) (Math.PI / 2);			
			float ringWidth =  (circleTopY - 20) / 6;
			float triangleHeight = (circleTopY - 20) / 2;			
			GraphicsUtils.drawTriangle(midX, (circleTopY + 20) / 2, direction, ringWidth, triangleHeight, paint, canvas);
		}
		
		String valueText = TimeUtils.formatDecimals(speedValue.getValue(), Settings2.getSpeedDecimalPlaces());
		
		textPadding = 5;
		String textUnit = speedValue.getLabel();
	
		// Up to three characters use size 400; longer values shrink, for example 4 characters give
		// 350 and 5 give 280.
		if (valueText.length() > 3)
			paint.setTextSize(1400f / valueText.length());
		else
			paint.setTextSize(400);
		
		// Width and height are taken from the masked form of the value, not from valueText itself.
		String maskedText = TimeUtils.maskDigits(valueText);
		
		IntPair size = GraphicsUtils.measureText(maskedText, paint);
		int textHeight = size.getSecond();

		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setColor(speedValue.getColor());
		Typeface oldType = paint.getTypeface();
		
		paint.setTypeface(digitalTypeface);
		// Measured again in the typeface the value is drawn in.
		size = GraphicsUtils.measureText(maskedText, paint);
		
		int textWidth = size.getFirst();
		
		textHeight = size.getSecond();
		
		// Centres the digits on midX, and puts the baseline half the text height below midY so
		// they sit vertically centred.
		float txtX = (midX - textWidth / 2);
		float txtY = (midY + textHeight / 2);

		GraphicsUtils.drawTabularText(txtX, txtY, valueText, paint, canvas);
		
		paint.setTextSize(45);
		paint.setTypeface(oldType);
		// The unit label goes 20 units right of the digits on the same baseline, at size 45 in the
		// typeface saved before the digit font.
		canvas.drawText(textUnit, txtX + textWidth + 20, txtY, paint);
		
		drawStatusMessage(canvas, paint);		
	}
	
	/**
	 * Scratch points for solveCircle, overwritten before each of its calls.
	 */
	float[] pointsX = new float[3];
	float[] pointsY = new float[3];

	RectF arcBounds = new RectF();
	
	private void initResources() {
		this.getResources();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		backgroundColor = Settings2.getSpeedometerBackgroundColor();		
	}

	@Override
	protected void onDraw(Canvas canvas) {

			if (GPSManager.getInstance() != null && GPSManager.getInstance().isTracking())
				gpsActive = true;
			else 
				gpsActive = false;
			

			drawLandscape(canvas);
		
	}
	
}
