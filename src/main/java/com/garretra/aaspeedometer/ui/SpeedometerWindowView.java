/*
 * Shows the current speed from GPSManager, which is the Context passed in, in its own window that
 * is placed through WindowManager. It draws a filled box with a border and centred speed text, a
 * resize handle in the bottom-right corner and a close box in the top-right corner. A drag that
 * starts on the resize handle changes the window's width and height and refits the text. A tap on
 * the close box hides the view. A drag that starts anywhere else moves the window by changing the
 * LayoutParams x and y. When the finger lifts, the new position or size is saved to Settings2 for
 * the current orientation. onSessionUpdated redraws the view, and a configuration change reloads
 * the saved geometry for the new orientation.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.garretra.aaspeedometer.GPSManager;
import com.garretra.aaspeedometer.SessionUpdateListener;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.middletier.utility.GraphicsUtils;
import com.garretra.middletier.utility.TimeUtils;
import app.resources.text.IntPair;

public class SpeedometerWindowView extends View implements SessionUpdateListener{

    /**
     * Starting text size in pixels; fitTextToWindow changes it by steps of 1.
     */
    private int textSize = 60;
    private Paint paint;
    private GPSManager gpsManager;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    // for dragging
    private float touchStartX, touchStartY;
    /**
     * moving and resizing are chosen on ACTION_DOWN, are never both true, and are both cleared on
     * ACTION_UP.
     */
    private boolean moving = false;
    /**
     * Starts as a dp value and is replaced with a pixel value in the constructor; handleSize works
     * the same way.
     */
    private int borderWidth = 2;
	private RectF resizeHandle = new RectF();
	private RectF closeHandle = new RectF();
	private boolean resizing = false;
    /**
     * Side length of both square handles: the resize handle and the close box.
     */
    private int handleSize = 20;
	
	public SpeedometerWindowView(Context context, WindowManager wm, WindowManager.LayoutParams lp){
		super(context);
		new Path();
		new Handler();
		// Throws ClassCastException unless the context is a GPSManager.
		gpsManager = (GPSManager) context;
		windowManager = wm;
		layoutParams = lp;
		// Set up the paint for drawing
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        bounds = new RectF();
        // Converts the dp defaults to pixels once, so the drawing and hit-testing below work only
        // in pixels.
        handleSize = (int) GraphicsUtils.dpToPx(handleSize, context);
        borderWidth = (int) GraphicsUtils.dpToPx(borderWidth, context);
	}

	/**
	 * Applies the position and size saved for the current orientation, then refits the text; it
	 * does nothing if any of the three references is null.
	 */
	private void updateWindowLayout(){
		if(gpsManager!=null && layoutParams!=null && windowManager!=null){
			boolean isPortrait = gpsManager.isPortrait();
			layoutParams.x = Settings2.getSpeedViewX(isPortrait);
            layoutParams.y = Settings2.getSpeedViewY(isPortrait);
            layoutParams.width = Settings2.getSpeedViewWidth(isPortrait);
            layoutParams.height = Settings2.getSpeedViewHeight(isPortrait);
            windowManager.updateViewLayout(this, layoutParams);
            onWindowSizeChanged(layoutParams.width, layoutParams.height);
		}
	}
	
    /**
     * Finds the largest text size, in whole steps, at which the sample "555" fits within 90% of
     * both window dimensions. It grows the size until either dimension reaches 90%, then shrinks
     * it while either dimension is over. For example, in a 200x100 window it grows until the text
     * is 90 px tall or 180 px wide, then shrinks it if it went past. The bounds come from
     * layoutParams, not from the arguments.
     */
    public void fitTextToWindow(int width, int height) {
    	IntPair size = GraphicsUtils.measureText("555", paint);   	
        while (size.getSecond() < 0.9 * layoutParams.height && 
               size.getFirst() < 0.9 * layoutParams.width) {        
            paint.setTextSize(paint.getTextSize() + 1);
            size = GraphicsUtils.measureText("555", paint);   	
        }

        while (size.getSecond() > 0.9 * layoutParams.height || 
               size.getFirst() > 0.9 * layoutParams.width) {
            paint.setTextSize(paint.getTextSize() - 1);
            size = GraphicsUtils.measureText("555", paint);   	
        }
    }
    public void onWindowSizeChanged(int width, int height) {
        // Recalculate font size to fit new window size
        fitTextToWindow(width, height);
        invalidate();
    }

    /**
     * Position and size come from the window's LayoutParams through WindowManager, so this does no
     * child layout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Programmatically set by windowManager; normally you don't do anything here
    }
    
    /**
     * Reused on every draw instead of allocating a new rectangle each frame.
     */
    private RectF bounds; // to hold rect


    /**
     * Redraws the view so it shows the latest speed from gpsManager.
     */
    @Override
    public void onSessionUpdated() {
		invalidate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait and landscape each keep their own geometry in Settings2, so a rotation swaps to
		// the other saved set.
		updateWindowLayout();
	}
	

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no speed value, nothing is drawn, not even the handles, so the window shows only
        // its View background.
        if(gpsManager==null || gpsManager.getSpeedValue()==null){
        	return;
        }
        gpsManager.isPortrait();
        StatusInfo speedStatus = gpsManager.getSpeedValue();
        gpsManager.getBearing();
        if(speedStatus!=null){
            // Fill the background
            paint.setColor(Settings2.getSpeedViewBackgroundColor());
            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(1f);
            // Uses the window size from layoutParams, not the view's measured size, so this
            // depends on layoutParams matching the real window.
            bounds.bottom = layoutParams.height;
            bounds.left = 0;
            bounds.right = layoutParams.width;
            bounds.top = 0;
            canvas.drawRect(bounds, paint);
            
            // Draw border
            paint.setColor(Settings2.getSpeedViewBorderColor());
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // Moves the border in by half the stroke width so the whole stroke stays inside the
            // window; with borderWidth 4, the rectangle runs from 2 to width minus 2.
            bounds.bottom = layoutParams.height - borderWidth/2;
            bounds.left = borderWidth/2;
            bounds.right = layoutParams.width - borderWidth/2;
            bounds.top = borderWidth/2;
            canvas.drawRect(bounds, paint);
            
            // Draw speed text
            paint.setStrokeWidth(1f);
            paint.setStyle(Style.FILL);
            paint.setColor(speedStatus.getColor());
            String speedText = TimeUtils.formatDecimals(speedStatus.getValue(), Settings2.getSpeedDecimalPlaces());
            Rect rect = new Rect();
            paint.getTextBounds(speedText, 0, speedText.length(), rect);    

            int fontWidth = rect.width();
            int fontHeight = rect.height();    
            // startY is the text baseline, set at the bottom of a text box centred vertically;
            // with height 100 and text height 40, startY is 30 + 40 = 70.
            int startY = (layoutParams.height - fontHeight)/2 + fontHeight;
            // Centres the text in the width left over after the handle column; with width 200,
            // text width 100 and handleSize 40, startX is 30.
            int startX = (layoutParams.width  - fontWidth-handleSize)/2;   
            canvas.drawText(speedText, startX, startY, paint);
        }
        
        // Draw resize handle
        if (layoutParams != null) {
            paint.setStrokeWidth(1f);
        	paint.setStyle(Style.FILL);
        	paint.setColor(Settings2.getSpeedViewBorderColor());
            float handleWidth = Math.max(20f, Math.max(layoutParams.width, layoutParams.height) * 0.2f);
            // These rectangles are also the hit areas that onTouchEvent tests, so they are only
            // set once a draw has reached this point; until then they are empty and contain no
            // touch.
            resizeHandle.top =  layoutParams.height - handleSize  ;
            resizeHandle.left = layoutParams.width  - handleSize;
            resizeHandle.right = layoutParams.width;
            resizeHandle.bottom = layoutParams.height;
            closeHandle.top =  0  ;
            closeHandle.left = layoutParams.width  - handleSize;
            closeHandle.right = layoutParams.width;
            closeHandle.bottom = handleSize;

            // Draw 3 lines triangle
            paint.setStyle(Style.STROKE);
    		paint.setStrokeWidth(borderWidth);
    		// Three parallel diagonals, set 0, a third and two thirds of handleSize in from the
    		// corner, form the resize grip.
    		canvas.drawLine(resizeHandle.right , resizeHandle.top, resizeHandle.left, resizeHandle.bottom,paint);
    		canvas.drawLine(resizeHandle.right , resizeHandle.top + handleSize *0.33f, resizeHandle.left + handleSize *0.33f, resizeHandle.bottom, paint);
    		canvas.drawLine(resizeHandle.right , resizeHandle.top + handleSize*0.66f, resizeHandle.left + handleSize *0.66f, resizeHandle.bottom, paint);
            
            // Draw close box with an X
    		canvas.drawLine(closeHandle.right , closeHandle.top, closeHandle.left, closeHandle.bottom,paint);
    		canvas.drawLine(closeHandle.left , closeHandle.top, closeHandle.right, closeHandle.bottom,paint);
    		canvas.drawRect(closeHandle, paint);
        }

    }
    /**
     * Always returns true, so the view receives the whole gesture, including the move and lift
     * events.
     */
    public boolean onTouchEvent(MotionEvent event){
    	if(layoutParams == null){
    		return true ;
    	}
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            	// Raw screen coordinates are used for the change in position because the view
            	// moves with its window, which would shift its own coordinates; the hit tests use
            	// view coordinates, as the handle rectangles do.
            	touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                if(resizeHandle.contains(event.getX(), event.getY())) {
                    resizing = true;
                    moving = false;
                } else if(closeHandle.contains(event.getX(), event.getY())) {
                	// Hides the view without setting moving or resizing, so the rest of this
                	// gesture neither moves nor resizes the window and ACTION_UP saves nothing.
                	setVisibility(INVISIBLE);
                }else{
                	moving = true;  
                    resizing = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    int deltaX = (int) (event.getRawX() - touchStartX);
                    int deltaY = (int) (event.getRawY() - touchStartY);
                    // Ignores moves whose squared length is 10 or less: (2,2) gives 8 and is
                    // skipped, while (3,2) gives 13 and is applied. A skipped move keeps the old
                    // start point, so small moves add up until they pass the limit.
                    if(deltaX * deltaX + deltaY * deltaY>10){
		                layoutParams.x += deltaX;
		                layoutParams.y +=  deltaY;
		                windowManager.updateViewLayout(this, layoutParams);
		                // Resets the start point after each applied move so the next change is
		                // measured from here, not from the first touch.
		                touchStartX = event.getRawX();
		                touchStartY = event.getRawY();
                	}
                }else if(resizing){
                	int deltaX = (int) (event.getRawX() - touchStartX);
                    int deltaY = (int) (event.getRawY() - touchStartY);
                    if(deltaX * deltaX + deltaY * deltaY>10){
	                	// The window keeps at least the handle's size, so the text can fit and the
	                	// handle can still be caught.
	                	layoutParams.width = Math.max(handleSize, layoutParams.width + deltaX);
	                	layoutParams.height = Math.max(handleSize, layoutParams.height + deltaY);
		                windowManager.updateViewLayout(this, layoutParams);		                
		                touchStartX = event.getRawX();
		                touchStartY = event.getRawY();
		                // A new size needs a new text size, so the text is fitted again at once
		                // while dragging.
		                onWindowSizeChanged(layoutParams.width, layoutParams.height);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            	// Saves only for the orientation in use when the finger lifts; after a close tap,
            	// both flags are false and nothing is saved.
            	boolean isPortrait = gpsManager.isPortrait();
            	if(moving){
            		Settings2.setSpeedViewX(layoutParams.x, isPortrait);
                	Settings2.setSpeedViewY(layoutParams.y, isPortrait);
            	}
            	else if(resizing){
            		Settings2.setSpeedViewWidth(layoutParams.width, isPortrait);
                	Settings2.setSpeedViewHeight(layoutParams.height, isPortrait);
            	}
            	moving = false;
            	resizing = false;
                break;
        }
        return true;
    }
    
    
}
