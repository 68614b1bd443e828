/*
 * Draws a speedometer in which a numbered ring turns so the current speed sits at the top of a
 * fixed dial bitmap. Around it are a GPS compass ring of N, E, S and W letters, the digital speed
 * and its unit, the maximum speed, and blocks for distance and elapsed time. Each frame, onDraw
 * refreshes gpsActive, swaps the dial bitmap when newImage differs from currentImage (saving the
 * choice through Settings2), then calls drawPortrait or drawLandscape. Both draw methods scale the
 * canvas so coordinates are in dial-bitmap pixels. They share one Paint, so its colour, size,
 * style and stroke carry over from one drawing step to the next unless a step resets them.
 * previousImage and nextImage only change newImage and invalidate; initResources, onDraw and
 * onDetachedFromWindow load, swap and free the bitmap.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.WindowManager;

import app.resources.text.IntPair;
import com.garretra.aaspeedometer.GPSManager;
import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.middletier.utility.FontCache;
import com.garretra.middletier.utility.GraphicsUtils;
import com.garretra.middletier.utility.TimeUtils;

/**
 * Draws with fields and helpers of SpeedometerView such as speedValue, maxSpeed, scaleMatrix and
 * updateFromGps; the radii below are in dial-bitmap pixels because both draw methods scale the
 * canvas to the bitmap.
 */
public class CompassView2 extends SpeedometerView {
	private Bitmap dialBitmap;
	private Paint compassPaint;
	/**
	 * Replaced by the decoded bitmap's size at the start of every draw, so 656 only holds until
	 * the first frame.
	 */
	private float imageWidth = 656;
	private float imageHeight = 656;
	private Typeface typeface;
	private String maxLabelPrefix;
	private String distanceLabel;
	private String elapsedTimeLabel;
	/**
	 * The inner white circle is drawn at innerRadius and the compass letters sit just outside it;
	 * the tick arc uses outerRadius - 1 and the outer circle outerRadius + 6.
	 */
	private int innerRadius = 180;
	private int outerRadius = 327;
	/**
	 * Overwritten in the constructor with 15 dp converted to pixels.
	 */
	private int screenMargin = 15;
	
	/**
	 * currentImage is the index of the bitmap held in dialBitmap and newImage the requested one;
	 * onDraw decodes a new bitmap whenever they differ, and -1 in currentImage marks that nothing
	 * is loaded.
	 */
	private int currentImage = 0;
	private int newImage = 0;
	
	public CompassView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
		screenMargin = (int) GraphicsUtils.dpToPx(15, context);
		
	}
	
	/**
	 * Landscape layout: fits the dial's height into the view height less two margins and centres
	 * it, with distance in the bottom-left corner and elapsed time in the bottom-right. A null
	 * dialBitmap throws at its first use, and onDraw swallows that, so nothing but the background
	 * is drawn.
	 */
	void drawLandscape(Canvas canvas) {
		float width;
		float height;
		setBackgroundColor(backgroundColor);
		
		maxSpeed = Settings2.getMaxSpeed();
		height = getHeight() - screenMargin * 2;		
		imageWidth = dialBitmap.getWidth();
		imageHeight = dialBitmap.getHeight();
		
		// For example, a 720-pixel-high view with 30-pixel margins and a 656-pixel bitmap gives
		// scale = 660 / 656 ≈ 1.006.
		float scale = height/imageHeight;
		
		updateFromGps();

		// Width and height are re-expressed in bitmap units because canvas.scale multiplies every
		// later coordinate by scale; their halves then centre the dial in the whole view.
		width = getWidth()/scale;
		height = getHeight()/scale;

        float centerX = width/2;
        float centerY = height/2;
        
	    // Mirroring left to right and then turning 180° about the view centre leaves a
	    // top-to-bottom flip, and the translation sets the horizontal offset left after both
	    // steps. The matrix is applied before canvas.scale, so it works in screen pixels.
	    if(this.getHudMode()) {
	    	scaleMatrix.setScale(-1.0f, 1.0f);
	    	scaleMatrix.postTranslate(viewWidth / 2 + centerX * scale, 0.0f);
	    	scaleMatrix.postRotate(180, this.getWidth()/2, this.getHeight()/2);
	    	canvas.concat(scaleMatrix);
	    }	    	    
	    
	    canvas.scale(scale, scale);
	    canvas.drawBitmap(dialBitmap, centerX - dialBitmap.getWidth()/2, centerY - dialBitmap.getHeight()/2, compassPaint);
	    
        compassPaint.setColor(Color.WHITE);
        compassPaint.setStyle(Paint.Style.STROKE);
        compassPaint.setStrokeWidth(4);
        canvas.drawCircle(centerX, centerY, innerRadius, compassPaint);
        canvas.drawCircle(centerX, centerY, outerRadius + 6, compassPaint);
	    
	    // draw the four heading letters
	    if(gpsActive && hasHeading) {
	        // Turning by minus the bearing points N to north relative to the direction of travel.
	        // All four letters share one position, and each further 90° turn carries the next
	        // letter round the centre. The closing -270° and +bearing undo every turn, so later
	        // drawing starts from the unrotated canvas.
	        canvas.rotate(-GPSManager.getInstance().getBearing(), centerX, centerY);
            compassPaint.setColor(0xffab0d13);
            
            compassPaint.setTextSize(35);
            compassPaint.setStyle(Paint.Style.FILL);
            compassPaint.setTypeface(typeface);
            compassPaint.setStrokeWidth(1);	    		        	
            float cx = centerX - GraphicsUtils.measureText("N", compassPaint).getFirst()/2;
            float cy = centerY - innerRadius - 10;
            canvas.drawText("N", cx, cy, compassPaint);

            compassPaint.setColor(Color.BLACK);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("E", cx, cy, compassPaint);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("S", cx, cy, compassPaint);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("W", cx, cy, compassPaint);
	    	canvas.rotate(-270, centerX, centerY);	    	
	        canvas.rotate(GPSManager.getInstance().getBearing(), centerX, centerY);
	    }
	    
	    // Rotate the canvas for the dial movements
	    float deltaThreshold = 2.4f;
	    float angleUnit = 130;
	    
	    float currentSpeed = speedValue.getValue();
	    // Maps speed to a turn of the numbered ring: 2.4 × 130 = 312°, the span from startAngle to
	    // endAngle, spread over maxSpeed. With maxSpeed 130, speed 0 gives -156° and speed 130
	    // gives +156°. Rotating by -degrees brings -246 + 156 = -90° (or 66 - 156 = -90°) to the
	    // top, so the current speed always lands at 12 o'clock.
	    float degrees = (currentSpeed - (maxSpeed/2.0f)) * deltaThreshold * angleUnit/maxSpeed;
	    canvas.rotate(-degrees, centerX, centerY);
	    
	    // ruler bar
	    this.centerX = centerX;
	    this.centerY = centerY;
	    this.radius = outerRadius - 1;

	    // Canvas angles start at 0 pointing right and grow clockwise, so -246° to 66° is a 312°
	    // arc whose gap is centred at the bottom.
	    startAngle = -246;
	    endAngle = 66;
	    
	    float angle = startAngle * (float)Math.PI / 180;
	    // 2.4 degrees in radians
	    double divideAngle = 0.041887902047863905;
	    float x;
	    float y;
	    
	    int counter = 0;
	    int labelCounter = 0;
	    
	    // tick marks
	    while(angle <= endAngle * Math.PI / 180 + 0.0001) {
			x = (float) (this.centerX + radius * Math.cos(angle)); // X of arc
			y = (float) (this.centerY + radius * Math.sin(angle)); // Y
            // Every tenth tick (every 24°) gets a trapezoid and lines up with a speed label; every
            // fifth tick is a longer, thicker line; the rest are short thin lines drawn from the
            // arc inward by tickLength.
            if(counter % 10 == 0) {
            	compassPaint.setColor(0xff1841a5);
            	compassPaint.setStrokeWidth(1);
            	GraphicsUtils.drawTrapezoid(x, y, (float) (Math.PI + angle), 15.0f, 0, 30, compassPaint, canvas);    			    	
            } else if(counter % 5 == 0) {
            	tickLength = 19;
            	compassPaint.setColor(Color.WHITE);
            	compassPaint.setStrokeWidth(4);
            	canvas.drawLine(x, y, (float) (this.centerX + (radius - tickLength) * Math.cos(angle)),
            			(float) (this.centerY + (radius - tickLength) * Math.sin(angle)), compassPaint);
            } else {
            	tickLength = 16;
            	compassPaint.setColor(Color.WHITE);
            	compassPaint.setStrokeWidth(2);
            	canvas.drawLine(x, y, (float) (this.centerX + (radius - tickLength) * Math.cos(angle)),
            			(float) (this.centerY + (radius - tickLength) * Math.sin(angle)), compassPaint);
            }
            counter++;
	        angle = (float) (angle + divideAngle);
	    }
	    
	    // speed labels on every tenth tick, the one nearest the current speed enlarged
	    maxSpeed = Settings2.getMaxSpeed();
	    // Speed between neighbouring labels, which sit on ticks 0, 10, …, 130 and read 0 to 13 ×
	    // dividerValue. With maxSpeed 130 the divider is 10, and each 24° step equals 10 units,
	    // matching the 2.4° per unit used for degrees. The int cast truncates: maxSpeed 200 gives
	    // 15 and a top label of 195, and maxSpeed below 13 gives 0 for every label.
	    int dividerValue = (int) (maxSpeed / 13.0f);
	    compassPaint.setTextSize(18);
	    compassPaint.setColor(0xffffd752);
	    compassPaint.setTypeface(typeface);
	    angle = startAngle * (float)Math.PI / 180;
	    int labelIndex = 0;
	    while(angle <= endAngle * Math.PI / 180 + 0.0001) {
	    	if(labelCounter % 10 == 0) {
	            compassPaint.setStrokeWidth(1);	    		        	
	            int labelValue = dividerValue * labelIndex;
    		    String label = "" + labelValue;	    		        	
	        	// Enlarges both labels that bracket the speed. With a divider of 10 and speed 47,
	        	// label 40 passes the first test and 50 the second; at exactly 40, labels 40 and
	        	// 50 both pass.
	        	if(labelValue <= currentSpeed && (labelValue + dividerValue) > currentSpeed ||
	            			labelValue > currentSpeed && (labelValue - dividerValue) <= currentSpeed) {
	                compassPaint.setTextSize(45);	    		        		
	            } else {
	                compassPaint.setTextSize(18);
	            }
    		    IntPair labelBounds = GraphicsUtils.measureText(label, compassPaint);
        		float textAngle = angle * 180;
        		// Converts the tick angle to degrees and adds 90, so a label drawn at the top of
        		// the ring lands on its tick; for example, -246° turns the canvas by -156°,
        		// carrying -90° to -246°.
        		float labelRotation = (float) (textAngle / Math.PI + 90);
        		canvas.rotate(labelRotation, centerX, centerY);
        		// The baseline sits the text height plus 19 below the ring edge, placing the label
        		// inside the tick arc.
        		canvas.drawText(label, this.centerX - labelBounds.getFirst()/2, this.centerY - radius + labelBounds.getSecond() + 19.0f, compassPaint);
        		// Undone at once so each label's turn is measured from the same ring-rotated
        		// canvas.
        		canvas.rotate(-labelRotation, centerX, centerY);
        		labelIndex++;
	    	}
	    	labelCounter++;
	    	angle = (float) (angle + divideAngle);
	    }
	    
	    // draw the digital reading
		canvas.rotate(degrees, centerX, centerY);
		String text = TimeUtils.formatDecimals(speedValue.getValue(), Settings2.getSpeedDecimalPlaces());
		compassPaint.setTextSize(95);
	    final IntPair valueBounds = GraphicsUtils.measureText(text, compassPaint);
	    compassPaint.setStyle(Paint.Style.FILL);	        	
	    compassPaint.setStrokeWidth(1);	    		        	
	    compassPaint.setColor(speedValue.getColor());	    		        	
	    // A baseline half the text height below the centre keeps the number vertically centred;
	    // bottomOfValue and topOfValue then anchor the unit label below and the maximum line
	    // above.
	    canvas.drawText(text, centerX - valueBounds.getFirst()/2, centerY + valueBounds.getSecond()/2, compassPaint);
	    float bottomOfValue = centerY + valueBounds.getSecond()/2;
	    float topOfValue = centerY - valueBounds.getSecond()/2;
	    
	    // draw the speed unit label
	    text = speedValue.getLabel();
	    compassPaint.setTextSize(35);
	    compassPaint.setTypeface(typeface);
	    IntPair unitBounds = GraphicsUtils.measureText(text, compassPaint);
	    canvas.drawText(text, centerX - unitBounds.getFirst()/2, bottomOfValue + unitBounds.getSecond() + 10, compassPaint);
	    
		compassPaint.setColor(labelColor);
	    
	    // draw the max label and value
		text = maxLabelPrefix + TimeUtils.formatDecimals(maxSpeedValue.getValue(), Settings2.getSpeedDecimalPlaces());
	    compassPaint.setTextSize(45);	    		        	
	    compassPaint.setTypeface(typeface);
	    float vx = centerX - GraphicsUtils.measureText(text, compassPaint).getFirst()/2;
	    float vy = topOfValue - 20;
	    canvas.drawText(text, vx, vy, compassPaint);

	    // distance at the bottom left, elapsed time at the bottom right
        float leftMargin = screenMargin;
        float bottomMargin = height - screenMargin;
        String distanceStr;
        // Unit setting 3 shows the distance as a whole number; the other units use the configured
        // number of decimal places.
        if(Settings2.getUnit() == 3) {
        	distanceStr = ((int)distanceValue.getValue())+"";
        } else {
        	distanceStr = TimeUtils.formatDecimals(distanceValue.getValue(), Settings2.getSpeedDecimalPlaces());
        }
        // The returned Point is used as the block's size. The call with true is made at
        // bottomMargin minus that height, so the block ends at bottomMargin.
        float topMargin = bottomMargin - GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, distanceStr, distanceValue.getLabel(), compassPaint, canvas, leftMargin, bottomMargin, typeface, typeface, 10, false, 35, 60, 35, labelColor).y;
        GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, distanceStr, distanceValue.getLabel(), compassPaint, canvas, leftMargin, topMargin, typeface, typeface, 10, true, 35, 60, 35, labelColor);
        String timeStr = TimeUtils.formatDuration(elapsedTime);
        // Only the size is used from this call; the second call places the block so its right and
        // bottom edges sit screenMargin inside the canvas edges.
        Point blockSize = GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, timeStr, "", compassPaint, canvas, leftMargin, topMargin, typeface, typeface, 10, false, 35, 60, 35, labelColor);
        leftMargin = width - screenMargin - blockSize.x;
        topMargin = height - screenMargin - blockSize.y;
        GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, timeStr, "", compassPaint, canvas, leftMargin, topMargin, typeface, typeface, 10, true, 35, 60, 35, labelColor);

        drawStatusMessage(canvas, compassPaint);
	}
	
	/**
	 * Portrait layout: the dial's width fills the view width less two margins, the dial sits at
	 * the top-left margin, and distance then elapsed time are stacked and centred below it.
	 * Returns at once when dialBitmap is null.
	 */
	void drawPortrait(Canvas canvas) {
		if(dialBitmap == null) return;
		
		setBackgroundColor(backgroundColor);
		
		maxSpeed = Settings2.getMaxSpeed();
		
		int width = getWidth() - screenMargin * 2;		
		imageWidth = dialBitmap.getWidth();
		imageHeight = dialBitmap.getHeight();
		
		// For example, a 1080-pixel-wide view with 30-pixel margins and a 656-pixel bitmap gives
		// 1020 / 656 ≈ 1.555.
		float scale = width/imageWidth;
		
		updateFromGps();

        // Taken from the bitmap, because after the translate below the bitmap's top-left corner is
        // the origin; integer division rounds an odd size down.
        float centerX = dialBitmap.getWidth()/2;
        float centerY = dialBitmap.getHeight()/2;
        
	    // Same flip as in drawLandscape.
	    if(this.getHudMode()) {
	    	scaleMatrix.setScale(-1.0f, 1.0f);
	    	// The horizontal flip needs a translation that includes the margins, because the
	    	// portrait dial is drawn offset by screenMargin.
	    	scaleMatrix.postTranslate(width / 2 + centerX * scale + screenMargin * 2, 0.0f);
	    	scaleMatrix.postRotate(180, this.getWidth()/2, this.getHeight()/2);
	    	canvas.concat(scaleMatrix);
	    }	    	    
	    
		canvas.scale(scale, scale);
		
	    // The margin is divided by scale because the canvas is already scaled; this keeps the
	    // on-screen offset at screenMargin pixels.
	    canvas.translate(screenMargin/scale, screenMargin/scale);
	    canvas.drawBitmap(dialBitmap, 0, 0, compassPaint);
	    
        compassPaint.setColor(Color.WHITE);
        compassPaint.setStyle(Paint.Style.STROKE);
        compassPaint.setStrokeWidth(4);
        canvas.drawCircle(centerX, centerY, innerRadius, compassPaint);
        canvas.drawCircle(centerX, centerY, outerRadius + 6, compassPaint);
	    
	    // draw the four heading letters
	    if(gpsActive && hasHeading) {
	        canvas.rotate(-GPSManager.getInstance().getBearing(), centerX, centerY);
            compassPaint.setColor(0xffab0d13);
            
            compassPaint.setTextSize(35);
            compassPaint.setStyle(Paint.Style.FILL);
            compassPaint.setTypeface(typeface);
            compassPaint.setStrokeWidth(1);	    		        	
            float cx = centerX - GraphicsUtils.measureText("N", compassPaint).getFirst()/2;
            float cy = centerY - innerRadius - 5;
            canvas.drawText("N", cx, cy, compassPaint);

            compassPaint.setColor(Color.BLACK);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("E", cx, cy, compassPaint);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("S", cx, cy, compassPaint);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("W", cx, cy, compassPaint);
	    	canvas.rotate(-270, centerX, centerY);	    	
	        canvas.rotate(GPSManager.getInstance().getBearing(), centerX, centerY);
	    }
	    
	    // Rotate the canvas for the dial movements
	    float deltaThreshold = 2.4f;
	    float angleUnit = 130;
	    
	    float currentSpeed = speedValue.getValue();
	    float degrees = (currentSpeed - (maxSpeed/2.0f)) * deltaThreshold * angleUnit/maxSpeed;
	    canvas.rotate(-degrees, centerX, centerY);
	    
	    // ruler bar
	    this.centerX = centerX;
	    this.centerY = centerY;
	    this.radius = outerRadius - 1;

	    startAngle = -246;
	    endAngle = 66;
	    
	    float angle = startAngle * (float)Math.PI / 180;
	    // 2.4 degrees in radians
	    double divideAngle = 0.041887902047863905;
	    float x;
	    float y;
	    
	    int counter = 0;
	    int labelCounter = 0;
	    
	    // tick marks
	    while(angle <= endAngle * Math.PI / 180 + 0.0001) {
			x = (float) (this.centerX + radius * Math.cos(angle)); // X of arc
			y = (float) (this.centerY + radius * Math.sin(angle)); // Y
            if(counter % 10 == 0) {
            	compassPaint.setColor(0xff1841a5);
            	compassPaint.setStrokeWidth(1);
            	GraphicsUtils.drawTrapezoid(x, y, (float) (Math.PI + angle), 15.0f, 0, 30, compassPaint, canvas);    			    	
            } else if(counter % 5 == 0) {
            	tickLength = 19;
            	compassPaint.setColor(Color.WHITE);
            	compassPaint.setStrokeWidth(4);
            	canvas.drawLine(x, y, (float) (this.centerX + (radius - tickLength) * Math.cos(angle)),
            			(float) (this.centerY + (radius - tickLength) * Math.sin(angle)), compassPaint);
            } else {
            	tickLength = 16;
            	compassPaint.setColor(Color.WHITE);
            	compassPaint.setStrokeWidth(2);
            	canvas.drawLine(x, y, (float) (this.centerX + (radius - tickLength) * Math.cos(angle)),
            			(float) (this.centerY + (radius - tickLength) * Math.sin(angle)), compassPaint);
            }
            counter++;
	        angle = (float) (angle + divideAngle);
	    }
	    
	    // speed labels on every tenth tick, the one nearest the current speed enlarged
	    maxSpeed = Settings2.getMaxSpeed();
	    int dividerValue = (int) (maxSpeed / 13.0f);
	    compassPaint.setTextSize(18);
	    compassPaint.setColor(0xffffd752);
	    compassPaint.setTypeface(typeface);
	    angle = startAngle * (float)Math.PI / 180;
	    int labelIndex = 0;
	    while(angle <= endAngle * Math.PI / 180 + 0.0001) {
	    	if(labelCounter % 10 == 0) {
	            compassPaint.setStrokeWidth(1);	    		        	
	            int labelValue = dividerValue * labelIndex;
    		    String label = "" + labelValue;	    		        	
	        	if(labelValue <= currentSpeed && (labelValue + dividerValue) > currentSpeed ||
	            			labelValue > currentSpeed && (labelValue - dividerValue) <= currentSpeed) {
	                compassPaint.setTextSize(45);	    		        		
	            } else {
	                compassPaint.setTextSize(18);
	            }
    		    IntPair labelBounds = GraphicsUtils.measureText(label, compassPaint);
        		float textAngle = angle * 180;
        		float labelRotation = (float) (textAngle / Math.PI + 90);
        		canvas.rotate(labelRotation, centerX, centerY);
        		canvas.drawText(label, this.centerX - labelBounds.getFirst()/2, this.centerY - radius + labelBounds.getSecond() + 19.0f, compassPaint);
        		canvas.rotate(-labelRotation, centerX, centerY);
        		labelIndex++;
	    	}
	    	labelCounter++;
	    	angle = (float) (angle + divideAngle);
	    }
	    
	    // draw the digital reading
		canvas.rotate(degrees, centerX, centerY);
		
		String text = TimeUtils.formatDecimals(speedValue.getValue(), Settings2.getSpeedDecimalPlaces());
		compassPaint.setTextSize(95);
	    final IntPair valueBounds = GraphicsUtils.measureText(text, compassPaint);
	    compassPaint.setStyle(Paint.Style.FILL);	        	
	    compassPaint.setStrokeWidth(1);	    		        	
	    compassPaint.setColor(speedValue.getColor());	    		        	
	    canvas.drawText(text, centerX - valueBounds.getFirst()/2, centerY + valueBounds.getSecond()/2, compassPaint);
	    float bottomOfValue = centerY + valueBounds.getSecond()/2;
	    float topOfValue = centerY - valueBounds.getSecond()/2;
	    
	    // draw the speed unit label
	    text = speedValue.getLabel();
	    compassPaint.setTextSize(35);
	    compassPaint.setTypeface(typeface);
	    IntPair unitBounds = GraphicsUtils.measureText(text, compassPaint);
	    canvas.drawText(text, centerX - unitBounds.getFirst()/2, bottomOfValue + unitBounds.getSecond() + 5, compassPaint);
	    
		compassPaint.setColor(labelColor);
	    
	    // draw the max label and value
		text = maxLabelPrefix + TimeUtils.formatDecimals(maxSpeedValue.getValue(), Settings2.getSpeedDecimalPlaces());
	    compassPaint.setTextSize(45);	    		        	
	    compassPaint.setTypeface(typeface);
	    float vx = centerX - GraphicsUtils.measureText(text, compassPaint).getFirst()/2;
	    float vy = topOfValue - 20;
	    canvas.drawText(text, vx, vy, compassPaint);

	    // distance and elapsed time centered below the dial
        String distanceStr;
        // Unit setting 3 truncates the distance to an integer; other units format it with decimals.
        if(Settings2.getUnit() == 3) {
        	distanceStr = ((int)distanceValue.getValue())+"";
        } else {
        	distanceStr = TimeUtils.formatDecimals(distanceValue.getValue(), Settings2.getSpeedDecimalPlaces());
        }
        // Only the returned size is used from this call: cx centres the block on the dial, and cy
        // puts it 20 bitmap pixels below the dial's bottom edge.
        Point blockSize = GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, distanceStr, distanceValue.getLabel(), compassPaint, canvas, 0, bottomOfValue, typeface, typeface, 5, false, 25, 65, 25, labelColor);
        float cx = imageWidth / 2 - blockSize.x / 2;
        float cy = imageHeight + 20;
        GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, distanceStr, distanceValue.getLabel(), compassPaint, canvas, cx, cy, typeface, typeface, 5, true, 25, 65, 25, labelColor);
        // The time block starts 20 pixels below the distance block and is centred again on its own
        // width.
        cy += blockSize.y + 20;
        String timeStr = TimeUtils.formatDuration(elapsedTime);
        blockSize = GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, timeStr, "", compassPaint, canvas, cx, cy, typeface, typeface, 5, false, 25, 65, 25, labelColor);
        cx = imageWidth / 2 - blockSize.x / 2;
        GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel, timeStr, "", compassPaint, canvas, cx, cy, typeface, typeface, 5, true, 25, 65, 25, labelColor);
        
        drawStatusMessage(canvas, compassPaint);
	}	

	
	/**
	 * Runs once from the constructor. Sets up the shared Paint and decodes the dial for the stored
	 * index, with indexes outside 0 to 4 getting the same drawable as 0. Setting currentImage
	 * equal to newImage keeps the first onDraw from decoding it again.
	 */
	private void initResources() {
		compassPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		compassPaint.setStrokeWidth(1);
		compassPaint.setStyle(Paint.Style.STROKE);
		Resources res = getResources();
		currentImage = newImage = Settings2.getCompassImageIndex();
		switch (currentImage) {
		case 0:
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesblue);
			break;
		case 1:
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesgreen);
			break;
		case 2:
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclespurple);
			break;
		case 3:
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesred);
			break;
		case 4:
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincircleswhite);
			break;
		default:
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesblue);
			break;
		}
		typeface = FontCache.loadFont(getContext().getAssets(), "akashi.ttf",
                Typeface.DEFAULT);
		// The trailing space separates the prefix from the number the draw methods append.
		maxLabelPrefix = res.getString(R.string.maxLabel)+" ";	    
		distanceLabel = res.getString(R.string.distanceLabel2);
		elapsedTimeLabel = res.getString(R.string.elapsedTimeLabel);
		backgroundColor = Settings2.getSpeedometerBackgroundColor();		
	}
	

	/**
	 * EXACTLY uses the given size; AT_MOST uses the display height capped at the given size;
	 * UNSPECIFIED uses the full display height.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	
	/**
	 * Same rules as measureHeight, using the display width.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}	
	

	public int getCurrentImage() {
		return currentImage;
	}

	public int getNewImage() {
		return newImage;
	}

	/**
	 * Cycles through the five dial images, wrapping from 0 to 4. It is ignored while
	 * Settings2.appEnabled is true.
	 */
	public void previousImage() {
		// Only newImage changes here; the next onDraw, requested by invalidate, decodes and saves
		// the new dial.
		if(!Settings2.appEnabled) {
			if(newImage > 0) {
				newImage--;
			} else {
				newImage = 4;
			}
			invalidate();
		}
	}
	
	/**
	 * Cycles forward through five images, wrapping 4 to 0. It is ignored while Settings2.appEnabled
	 * is true.
	 */
	public void nextImage() {
		if(!Settings2.appEnabled) {
			newImage++;
			// Wraps 4 to 0, and also brings any non-negative value above 4 set through setNewImage
			// back into 0 to 4.
			newImage = newImage % 5;
			invalidate();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the bitmap's memory on detach; no dial is loaded then, so the next draw after
		// attaching again decodes the chosen one.
		if(dialBitmap != null) {
			dialBitmap.recycle();
			dialBitmap = null;
		}
		// -1 differs from any valid newImage, so the next onDraw takes the decode branch.
		currentImage = -1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed every frame; the draw methods show the compass letters only while it is true.
		if(GPSManager.getInstance()!=null && GPSManager.getInstance().isRunning()) {
			gpsActive = true;
		} else {
			gpsActive = false;
		}
		
		if(currentImage != newImage) {
			// Recycling before decoding means this view holds at most one dial bitmap at a time;
			// the chosen index is then saved through Settings2.
			if(dialBitmap != null) {
				dialBitmap.recycle();
				dialBitmap = null;
			}
			switch (newImage) {
			case 0:
				dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesblue);
				break;
			case 1:
				dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesgreen);
				break;
			case 2:
				dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclespurple);
				break;
			case 3:
				dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesred);
				break;
			case 4:
				dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincircleswhite);
				break;
			default:
				dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesblue);
				break;
			}
			currentImage = newImage;
			Settings2.setCompassImageIndex(currentImage);
		}
		
		if(!this.isLandscape()) {
			if(!portraitMode) portraitMode = true;
			// A NullPointerException from either draw method is dropped, so that frame's drawing
			// stops where it was thrown; in drawLandscape this is what happens when dialBitmap is
			// null.
			try {
				this.drawPortrait(canvas);
			} catch (NullPointerException npe) {
				// ignored
			}

		} else {
			if(portraitMode) portraitMode = false;
			try {
				this.drawLandscape(canvas);
			} catch (NullPointerException npe) {
				// ignored
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Setting either index so that the two differ makes the next onDraw decode the bitmap for
	 * newImage.
	 */
	public void setCurrentImage(int currentImage) {
		this.currentImage = currentImage;
	}	
	
	/**
	 * Does not invalidate, so the change appears only at the next draw.
	 */
	public void setNewImage(int newImage) {
		this.newImage = newImage;
	}

}
