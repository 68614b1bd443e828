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

public class CompassView2 extends SpeedometerView {
	private Bitmap dialBitmap;
	private Paint paint2;
	private float imageWidth = 656;
	private float imageHeight = 656;
	private Typeface typeface;
	private String maxLabelPrefix;
	private String distanceLabel;
	private String elapsedTimeLabel2;
	private int innerRadius = 180;
	private int outerRadius = 327;
	private int margin2 = 15;
	
	/**
	 * currentImage is the dial whose bitmap is loaded. newImage is the one requested. onDraw
	 * reloads the bitmap when they differ.
	 */
	private int currentImage = 0;
	private int newImage = 0;
	
	public CompassView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
		// Replaces the default 15 px with 15 dp in pixels. It runs after initResources, which does
		// not use it.
		margin2 = (int) GraphicsUtils.dpToPx(15, context);
		
	}
	
	void drawLandscape(Canvas canvas) {
		float width;
		float height;
		setBackgroundColor(backgroundColor);
		
		maxSpeed = Settings2.getMaxSpeed();
		height = getHeight() - margin2 * 2;		
		imageWidth = dialBitmap.getWidth();
		imageHeight = dialBitmap.getHeight();
		
		// Landscape fits the dial to the view height, less the top and bottom margins. All later
		// coordinates are in unscaled bitmap units.
		float scale = height/imageHeight;
		
		updateFromGps();

		// Width and height are turned into bitmap units so that centring and corner placement work
		// after canvas.scale.
		width = getWidth()/scale;
		height = getHeight()/scale;

        float centerX = width/2;
        float centerY = height/2;
        
	    if(this.getHudMode()) {
	    	scaleMatrix.setScale(-1.0f, 1.0f);
	    	// Mirroring flips horizontally, shifts the flipped image back into view and turns it
	    	// 180 degrees about the view centre. The net result is a vertical flip.
	    	scaleMatrix.postTranslate(viewWidth / 2 + centerX * scale, 0.0f);
	    	scaleMatrix.postRotate(180, this.getWidth()/2, this.getHeight()/2);
	    	canvas.concat(scaleMatrix);
	    }	    	    
	    
	    canvas.scale(scale, scale);
	    canvas.drawBitmap(dialBitmap, centerX - dialBitmap.getWidth()/2, centerY - dialBitmap.getHeight()/2, paint2);
	    
        paint2.setColor(Color.WHITE);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(4);
        canvas.drawCircle(centerX, centerY, innerRadius, paint2);
        canvas.drawCircle(centerX, centerY, outerRadius + 6, paint2);
	    
	    // draw the four heading letters
	    if(gpsActive && hasHeading) {
	        // Rotates by the negative bearing so the N letter points to true north. The -270 and
	        // +bearing rotations below undo every rotation made here, leaving the canvas as
	        // before.
	        canvas.rotate(-GPSManager.getInstance().getBearing(), centerX, centerY);
            paint2.setColor(0xffab0d13);
            
            paint2.setTextSize(35);
            paint2.setStyle(Paint.Style.FILL);
            paint2.setTypeface(typeface);
            paint2.setStrokeWidth(1);	    		        	
            float cx = centerX - GraphicsUtils.measureText("N", paint2).getFirst()/2;
            float cy = centerY - innerRadius - 10;
            canvas.drawText("N", cx, cy, paint2);

            paint2.setColor(Color.BLACK);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("E", cx, cy, paint2);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("S", cx, cy, paint2);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("W", cx, cy, paint2);
	    	canvas.rotate(-270, centerX, centerY);	    	
	        canvas.rotate(GPSManager.getInstance().getBearing(), centerX, centerY);
	    }
	    
	    // Rotate the canvas for the dial movements
	    float deltaThreshold = 2.4f;
	    float angleUnit = 130;
	    
	    float currentSpeed = speedValue.getAverage();
	    // Dial rotation in degrees. It is zero at half of maxSpeed, so that speed sits at the top.
	    // Example with maxSpeed 130: speed 65 gives 0, and speed 130 gives 65 * 2.4 * 130 / 130 =
	    // 156. A maxSpeed of zero divides by zero here.
	    float degrees = (currentSpeed - (maxSpeed/2.0f)) * deltaThreshold * angleUnit/(float) maxSpeed;
	    canvas.rotate(-degrees, centerX, centerY);
	    
	    // ruler bar
	    this.centerX = centerX;
	    this.centerY = centerY;
	    this.radius = outerRadius - 1;

	    startAngle = -246;
	    endAngle = 66;
	    
	    float angle2 = startAngle * (float)Math.PI / 180;
	    // 2.4 degrees in radians
	    double divideAngle = 0.041887902047863905;
	    float x;
	    float y;
	    
	    int counter = 0;
	    int labelCounter = 0;
	    
	    // tick marks
	    while(angle2 <= endAngle * Math.PI / 180 + 0.0001) {
			x = (float) (this.centerX + radius * Math.cos(angle2)); // X of arc
			y = (float) (this.centerY + radius * Math.sin(angle2)); // Y
            if(counter % 10 == 0) {
            	paint2.setColor(0xff1841a5);
            	paint2.setStrokeWidth(1);
            	GraphicsUtils.drawTrapezoid(x, y, (float) (Math.PI + angle2), 15.0f, 0, 30, paint2, canvas);    			    	
            } else if(counter % 5 == 0) {
            	tickLength = 19;
            	paint2.setColor(Color.WHITE);
            	paint2.setStrokeWidth(4);
            	canvas.drawLine(x, y, (float) (this.centerX + (radius - tickLength) * Math.cos(angle2)),
            			(float) (this.centerY + (radius - tickLength) * Math.sin(angle2)), paint2);
            } else {
            	tickLength = 16;
            	paint2.setColor(Color.WHITE);
            	paint2.setStrokeWidth(2);
            	canvas.drawLine(x, y, (float) (this.centerX + (radius - tickLength) * Math.cos(angle2)),
            			(float) (this.centerY + (radius - tickLength) * Math.sin(angle2)), paint2);
            }
            counter++;
	        angle2 = (float) (angle2 + divideAngle);
	    }
	    
	    // speed labels on every tenth tick, the one nearest the current speed enlarged
	    maxSpeed = Settings2.getMaxSpeed();
	    // The label step is the integer part of maxSpeed / 13, so with maxSpeed 130 the labels
	    // read 0, 10, ..., 130. If maxSpeed is below 13 the step is 0 and every label reads 0.
	    int dividerValue = (int) (maxSpeed / 13.0f);
	    paint2.setTextSize(18);
	    paint2.setColor(0xffffd752);
	    paint2.setTypeface(typeface);
	    angle2 = startAngle * (float)Math.PI / 180;
	    int labelIndex = 0;
	    // This loop must walk the same angles as the tick loop, so that every tenth tick gets a
	    // label. That gives 14 labels, at indices 0 through 13.
	    while(angle2 <= endAngle * Math.PI / 180 + 0.0001) {
	    	if(labelCounter % 10 == 0) {
	            paint2.setStrokeWidth(1);	    		        	
	            int labeLValue = dividerValue * labelIndex;
    		    String label = "" + labeLValue;	    		        	
	        	// Enlarges the label at or just below the current speed and the one just above it,
	        	// when the speed lies within one step of the label.
	        	if(labeLValue <= currentSpeed && (labeLValue + dividerValue) > currentSpeed ||
	            			labeLValue > currentSpeed && (labeLValue - dividerValue) <= currentSpeed) {
	                paint2.setTextSize(45);	    		        		
	            } else {
	                paint2.setTextSize(18);
	            }
    		    IntPair d1 = GraphicsUtils.measureText(label, paint2);
        		// Converts the label angle to degrees and adds 90. The text is drawn at the top of
        		// the dial, so this rotation carries the top onto the tick's angle.
        		float textAngle = angle2 * 180;
        		float mgle = (float) (textAngle / Math.PI + 90);
        		canvas.rotate(mgle, centerX, centerY);
        		canvas.drawText(label, this.centerX - d1.getFirst()/2, this.centerY - radius + d1.getSecond() + 19.0f, paint2);
        		canvas.rotate(-mgle, centerX, centerY);
        		labelIndex++;
	    	}
	    	labelCounter++;
	    	angle2 = (float) (angle2 + divideAngle);
	    }
	    
	    // draw the digital reading
		canvas.rotate(degrees, centerX, centerY);
		String text = TimeUtils.formatDecimals(speedValue.getAverage(), Settings2.getSpeedDecimalPlaces());
		paint2.setTextSize(95);
	    final IntPair b = GraphicsUtils.measureText(text, paint2);
	    paint2.setStyle(Paint.Style.FILL);	        	
	    paint2.setStrokeWidth(1);	    		        	
	    paint2.setColor(speedValue.getCode());	    		        	
	    canvas.drawText(text, centerX - b.getFirst()/2, centerY + b.getSecond()/2, paint2);
	    float bottomOfValue = centerY + b.getSecond()/2;
	    float topOfValue = centerY - b.getSecond()/2;
	    
	    // draw the speed unit label
	    text = speedValue.getLabel();
	    paint2.setTextSize(35);
	    paint2.setTypeface(typeface);
	    IntPair d2 = GraphicsUtils.measureText(text, paint2);
	    canvas.drawText(text, centerX - d2.getFirst()/2, bottomOfValue + d2.getSecond() + 10, paint2);
	    
		paint2.setColor(labelColor);
	    
	    // draw the max label and value
		text = maxLabelPrefix + TimeUtils.formatDecimals(maxSpeedValue.getAverage(), Settings2.getSpeedDecimalPlaces());
	    paint2.setTextSize(45);	    		        	
	    paint2.setTypeface(typeface);
	    float vx = centerX - GraphicsUtils.measureText(text, paint2).getFirst()/2;
	    float vy = topOfValue - 20;
	    canvas.drawText(text, vx, vy, paint2);

	    // distance at the bottom left, elapsed time at the bottom right
        float leftMargin = margin2;
        float bottomMargin2 = height - margin2;
        String distanceStr;
        // Unit setting 3 shows the distance as a whole number; the other units use the configured
        // number of decimal places.
        if(Settings2.getUnit() == 3) {
        	distanceStr = ((int)distanceValue.getAverage())+"";
        } else {
        	distanceStr = TimeUtils.formatDecimals(distanceValue.getAverage(), Settings2.getSpeedDecimalPlaces());
        }
        // The first call passes false, which is taken as measuring only; its returned y is the
        // block height. The second call draws with true at the position found from that height.
        float topMargin = bottomMargin2 - GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, distanceStr, distanceValue.getLabel(), paint2, canvas, leftMargin, bottomMargin2, typeface, typeface, 10, false, 35, 60, 35, labelColor).y;
        GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, distanceStr, distanceValue.getLabel(), paint2, canvas, leftMargin, topMargin, typeface, typeface, 10, true, 35, 60, 35, labelColor);
        String timeStr = TimeUtils.formatDuration(elapsedTime);
        // Measures the elapsed-time block first, so it can be right-aligned using its returned
        // size.
        Point p = GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel2, timeStr, "", paint2, canvas, leftMargin, topMargin, typeface, typeface, 10, false, 35, 60, 35, labelColor);
        leftMargin = width - margin2 - p.x;
        topMargin = height - margin2 - p.y;
        GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel2, timeStr, "", paint2, canvas, leftMargin, topMargin, typeface, typeface, 10, true, 35, 60, 35, labelColor);

        drawStatusMessage(canvas, paint2);
	}
	
	void drawPortrait(Canvas canvas) {
		if(dialBitmap == null) return;
		
		setBackgroundColor(backgroundColor);
		
		maxSpeed = Settings2.getMaxSpeed();
		
		int width = getWidth() - margin2 * 2;		
		imageWidth = dialBitmap.getWidth();
		imageHeight = dialBitmap.getHeight();
		
		// Portrait fits the dial to the view width less both margins. Drawing then happens in
		// bitmap pixels.
		float scale = width/imageWidth;
		
		updateFromGps();

        float centerX = dialBitmap.getWidth()/2;
        float centerY = dialBitmap.getHeight()/2;
        
	    if(this.getHudMode()) {
	    	scaleMatrix.setScale(-1.0f, 1.0f);
	    	// The horizontal flip needs a translation that includes the margins, because the
	    	// portrait dial is drawn offset by margin2.
	    	scaleMatrix.postTranslate(width / 2 + centerX * scale + margin2 * 2, 0.0f);
	    	scaleMatrix.postRotate(180, this.getWidth()/2, this.getHeight()/2);
	    	canvas.concat(scaleMatrix);
	    }	    	    
	    
		canvas.scale(scale, scale);
		
	    // The margin is divided by scale because the canvas is already scaled; this keeps the
	    // on-screen offset at margin2 pixels.
	    canvas.translate(margin2/scale, margin2/scale);
	    canvas.drawBitmap(dialBitmap, 0, 0, paint2);
	    
        paint2.setColor(Color.WHITE);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(4);
        canvas.drawCircle(centerX, centerY, innerRadius, paint2);
        canvas.drawCircle(centerX, centerY, outerRadius + 6, paint2);
	    
	    // draw the four heading letters
	    if(gpsActive && hasHeading) {
	        // Rotates by the negative bearing so N points north. The matching rotations afterwards
	        // restore the canvas before the dial rotation is applied.
	        canvas.rotate(-GPSManager.getInstance().getBearing(), centerX, centerY);
            paint2.setColor(0xffab0d13);
            
            paint2.setTextSize(35);
            paint2.setStyle(Paint.Style.FILL);
            paint2.setTypeface(typeface);
            paint2.setStrokeWidth(1);	    		        	
            float cx = centerX - GraphicsUtils.measureText("N", paint2).getFirst()/2;
            float cy = centerY - innerRadius - 5;
            canvas.drawText("N", cx, cy, paint2);

            paint2.setColor(Color.BLACK);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("E", cx, cy, paint2);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("S", cx, cy, paint2);
            canvas.rotate(90, centerX, centerY);
            canvas.drawText("W", cx, cy, paint2);
	    	canvas.rotate(-270, centerX, centerY);	    	
	        canvas.rotate(GPSManager.getInstance().getBearing(), centerX, centerY);
	    }
	    
	    // Rotate the canvas for the dial movements
	    float deltaThreshold = 2.4f;
	    float angleUnit = 130;
	    
	    float currentSpeed = speedValue.getAverage();
	    // Same mapping as the landscape dial: zero rotation at maxSpeed/2. Each unit of speed away
	    // from that turns the dial 2.4 * 130 / maxSpeed degrees.
	    float degrees = (currentSpeed - (maxSpeed/2.0f)) * deltaThreshold * angleUnit/(float) maxSpeed;
	    canvas.rotate(-degrees, centerX, centerY);
	    
	    // ruler bar
	    this.centerX = centerX;
	    this.centerY = centerY;
	    this.radius = outerRadius - 1;

	    startAngle = -246;
	    endAngle = 66;
	    
	    float angle2 = startAngle * (float)Math.PI / 180;
	    // 2.4 degrees in radians
	    double divideAngle = 0.041887902047863905;
	    float x;
	    float y;
	    
	    int counter = 0;
	    int labelCounter = 0;
	    
	    // tick marks
	    while(angle2 <= endAngle * Math.PI / 180 + 0.0001) {
			x = (float) (this.centerX + radius * Math.cos(angle2)); // X of arc
			y = (float) (this.centerY + radius * Math.sin(angle2)); // Y
            if(counter % 10 == 0) {
            	paint2.setColor(0xff1841a5);
            	paint2.setStrokeWidth(1);
            	GraphicsUtils.drawTrapezoid(x, y, (float) (Math.PI + angle2), 15.0f, 0, 30, paint2, canvas);    			    	
            } else if(counter % 5 == 0) {
            	tickLength = 19;
            	paint2.setColor(Color.WHITE);
            	paint2.setStrokeWidth(4);
            	canvas.drawLine(x, y, (float) (this.centerX + (radius - tickLength) * Math.cos(angle2)),
            			(float) (this.centerY + (radius - tickLength) * Math.sin(angle2)), paint2);
            } else {
            	tickLength = 16;
            	paint2.setColor(Color.WHITE);
            	paint2.setStrokeWidth(2);
            	canvas.drawLine(x, y, (float) (this.centerX + (radius - tickLength) * Math.cos(angle2)),
            			(float) (this.centerY + (radius - tickLength) * Math.sin(angle2)), paint2);
            }
            counter++;
	        angle2 = (float) (angle2 + divideAngle);
	    }
	    
	    // speed labels on every tenth tick, the one nearest the current speed enlarged
	    maxSpeed = Settings2.getMaxSpeed();
	    // The label step is the integer part of maxSpeed / 13, so a maxSpeed of 130 gives labels 0
	    // through 130 in steps of 10. A maxSpeed below 13 makes every label 0.
	    int dividerValue = (int) (maxSpeed / 13.0f);
	    paint2.setTextSize(18);
	    paint2.setColor(0xffffd752);
	    paint2.setTypeface(typeface);
	    angle2 = startAngle * (float)Math.PI / 180;
	    int labelIndex = 0;
	    // This loop walks the same angles as the tick loop. Labels fall on every tenth tick, 14 in
	    // all.
	    while(angle2 <= endAngle * Math.PI / 180 + 0.0001) {
	    	if(labelCounter % 10 == 0) {
	            paint2.setStrokeWidth(1);	    		        	
	            int labeLValue = dividerValue * labelIndex;
    		    String label = "" + labeLValue;	    		        	
	        	if(labeLValue <= currentSpeed && (labeLValue + dividerValue) > currentSpeed ||
	            			labeLValue > currentSpeed && (labeLValue - dividerValue) <= currentSpeed) {
	                paint2.setTextSize(45);	    		        		
	            } else {
	                paint2.setTextSize(18);
	            }
    		    IntPair d1 = GraphicsUtils.measureText(label, paint2);
        		float textAngle = angle2 * 180;
        		float mgle = (float) (textAngle / Math.PI + 90);
        		canvas.rotate(mgle, centerX, centerY);
        		canvas.drawText(label, this.centerX - d1.getFirst()/2, this.centerY - radius + d1.getSecond() + 19.0f, paint2);
        		canvas.rotate(-mgle, centerX, centerY);
        		labelIndex++;
	    	}
	    	labelCounter++;
	    	angle2 = (float) (angle2 + divideAngle);
	    }
	    
	    // draw the digital reading
		canvas.rotate(degrees, centerX, centerY);
		
		String text = TimeUtils.formatDecimals(speedValue.getAverage(), Settings2.getSpeedDecimalPlaces());
		paint2.setTextSize(95);
	    final IntPair b = GraphicsUtils.measureText(text, paint2);
	    paint2.setStyle(Paint.Style.FILL);	        	
	    paint2.setStrokeWidth(1);	    		        	
	    paint2.setColor(speedValue.getCode());	    		        	
	    canvas.drawText(text, centerX - b.getFirst()/2, centerY + b.getSecond()/2, paint2);
	    float bottomOfValue = centerY + b.getSecond()/2;
	    float topOfValue = centerY - b.getSecond()/2;
	    
	    // draw the speed unit label
	    text = speedValue.getLabel();
	    paint2.setTextSize(35);
	    paint2.setTypeface(typeface);
	    IntPair d2 = GraphicsUtils.measureText(text, paint2);
	    canvas.drawText(text, centerX - d2.getFirst()/2, bottomOfValue + d2.getSecond() + 5, paint2);
	    
		paint2.setColor(labelColor);
	    
	    // draw the max label and value
		text = maxLabelPrefix + TimeUtils.formatDecimals(maxSpeedValue.getAverage(), Settings2.getSpeedDecimalPlaces());
	    paint2.setTextSize(45);	    		        	
	    paint2.setTypeface(typeface);
	    float vx = centerX - GraphicsUtils.measureText(text, paint2).getFirst()/2;
	    float vy = topOfValue - 20;
	    canvas.drawText(text, vx, vy, paint2);

	    // distance and elapsed time centered below the dial
        String distanceStr;
        // Unit setting 3 truncates the distance to an integer; other units format it with decimals.
        if(Settings2.getUnit() == 3) {
        	distanceStr = ((int)distanceValue.getAverage())+"";
        } else {
        	distanceStr = TimeUtils.formatDecimals(distanceValue.getAverage(), Settings2.getSpeedDecimalPlaces());
        }
        // Measures the distance block with false, so it can be centred horizontally under the
        // dial.
        Point p = GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, distanceStr, distanceValue.getLabel(), paint2, canvas, 0, bottomOfValue, typeface, typeface, 5, false, 25, 65, 25, labelColor);
        float cx = imageWidth / 2 - p.x / 2;
        // Portrait draws below the dial image, in bitmap coordinates; 20 units sit under its
        // bottom edge.
        float cy = imageHeight + 20;
        GraphicsUtils.drawLeftAlignedTextColored(distanceLabel, distanceStr, distanceValue.getLabel(), paint2, canvas, cx, cy, typeface, typeface, 5, true, 25, 65, 25, labelColor);
        cy += p.y + 20;
        String timeStr = TimeUtils.formatDuration(elapsedTime);
        p = GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel2, timeStr, "", paint2, canvas, cx, cy, typeface, typeface, 5, false, 25, 65, 25, labelColor);
        cx = imageWidth / 2 - p.x / 2;
        GraphicsUtils.drawLeftAlignedTextColored(elapsedTimeLabel2, timeStr, "", paint2, canvas, cx, cy, typeface, typeface, 5, true, 25, 65, 25, labelColor);
        
        drawStatusMessage(canvas, paint2);
	}	

	
	private void initResources() {
		paint2 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		paint2.setStrokeWidth(1);
		paint2.setStyle(Paint.Style.STROKE);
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
		// An out-of-range saved index falls back to the blue dial.
		default:
			dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesblue);
			break;
		}
		typeface = FontCache.loadFont(getContext().getAssets(), "akashi.ttf",
                Typeface.DEFAULT);
		maxLabelPrefix = res.getString(R.string.maxLabel)+" ";	    
		distanceLabel = res.getString(R.string.distanceLabel2);
		elapsedTimeLabel2 = res.getString(R.string.elapsedTimeLabel);
		backgroundColor = Settings2.getSpeedometerBackgroundColor();		
	}
	

	/**
	 * EXACTLY uses the spec size. Otherwise the display height is used, capped by the spec size
	 * under AT_MOST. UNSPECIFIED gets the full display height.
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int sh = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			result = sh;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
	
	/**
	 * EXACTLY uses the spec size. Otherwise the display width is used, capped under AT_MOST.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			int sw = ((WindowManager) getContext().getSystemService(
					Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
			result = sw;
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
		currentImage = -1;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(GPSManager.getInstance()!=null && GPSManager.getInstance().isRunning()) {
			gpsActive = true;
		} else {
			gpsActive = false;
		}
		
		// Recycles the old bitmap before decoding the new one, so only one dial bitmap is held.
		// The choice is saved so it persists.
		if(currentImage != newImage) {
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
			// Any index outside 0 to 4 falls back to the blue dial.
			default:
				dialBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twincirclesblue);
				break;
			}
			currentImage = newImage;
			Settings2.setCompassImageIndex(currentImage);
		}
		
		if(!this.isLandscape()) {
			if(!portraitMode) portraitMode = true;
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
	
	public void setCurrentImage(int currentImage) {
		this.currentImage = currentImage;
	}	
	
	public void setNewImage(int newImage) {
		this.newImage = newImage;
	}

}
