/*
 * Shows one line of text scaled to fill its bounds, and in design mode lets the user tap, drag or
 * resize it on an AbsoluteLayout. The size is fitted to calcSizeText, not to the shown text, so
 * setText keeps the size. Fitting runs on size change, on typeface change and in the first onDraw.
 * Dragging and resizing change params in multiples of AppConfig.interval and report each step to
 * the OverlayCallback and SelectionHandler listeners, with index naming the view. Without params
 * or outside design mode, touches fall through to View's default handling.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.middletier.utility.GraphicsUtils;
import app.resources.text.IntPair;

public class ComponentView extends View{
		
	public ComponentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	/**
	 * A component of a design, placed by lp on an AbsoluteLayout; config is the component it
	 * shows.
	 */
	public ComponentView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context);
		initPaint(context);
		this.params = lp;
		this.config = config;
		this.designMode = designMode;
	}

	/** Fits the text size again, for a new calcSizeText. */
	public void updateTextSize() {
		fitText(viewWidth, viewHeight);
		invalidate();
	}

	/**
	 * Does not refit the text; call updateTextSize afterwards for the new sample to take effect.
	 */
	public void setCalcSizeText(String calcSizeText) {
		this.calcSizeText = calcSizeText;
	}

	/**
	 * EXACTLY returns the spec size. AT_MOST caps the display height at the spec, so 600 on a
	 * 1080-tall display gives 600. UNSPECIFIED takes the whole display height.
	 */
	private int measureHeight(int measureSpec) {
		
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    
	    if (specMode != MeasureSpec.EXACTLY){
	    	WindowManager wm = (WindowManager) this.getContext()
			.getSystemService(Context.WINDOW_SERVICE);
	    	int displaySize = wm.getDefaultDisplay().getHeight();  	
	    	
			if (specMode == MeasureSpec.AT_MOST)
	    		result = Math.min(displaySize, specSize);
	    	else
	    		result = displaySize;
	    }
	    else
	    	result = specSize;
	    
	    return result;
		
	}

	/**
	 * Same rules as measureHeight, using the display width.
	 */
	private int measureWidth(int measureSpec) {
		
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    
	    if (specMode != MeasureSpec.EXACTLY){
	    	WindowManager wm = (WindowManager) this.getContext()
			.getSystemService(Context.WINDOW_SERVICE);
	    	int displaySize = wm.getDefaultDisplay().getWidth();  	
	    	
			if (specMode == MeasureSpec.AT_MOST)
	    		result = Math.min(displaySize, specSize);
	    	else
	    		result = displaySize;
	    }
	    else
	    	result = specSize;
	    
	    return result;
		
	}
	
	/**
	 * First shrinks one point at a time while either bound exceeds its limit, never going below 1.
	 * Then it grows until either bound reaches its limit, which stops one step past fitting. The
	 * 0.95 factor pulls the size back inside: if 41 first touches a limit, textSize becomes 38.95.
	 * Only textSize holds the result; onDraw applies it to paint. With a zero limit, as before
	 * layout, the result is 1.
	 */
	protected void fitText(int maxWidth, int maxHeight){
		
		paint.setTypeface(typeFace);
        textSize = paint.getTextSize(); // start from the current paint size
        
        IntPair size = GraphicsUtils.measureTextBounds(calcSizeText, paint);

        while (size.getFirst() > maxWidth || size.getSecond() > maxHeight) {
        	if (textSize >= 2){
        		textSize = textSize - 1;
        		paint.setTextSize(textSize);
        		size = GraphicsUtils.measureTextBounds(calcSizeText, paint);
        	}
        	else break;
        }
        
        while (size.getFirst() < maxWidth && size.getSecond() < maxHeight) {
        	textSize = textSize + 1;
        	paint.setTextSize(textSize);
        	size = GraphicsUtils.measureTextBounds(calcSizeText, paint);
        }

        textSize = Math.max(textSize * 0.95f, 1);
        
	}

	/**
	 * Draws three diagonal strokes in a handleSize square at the lower-right corner of params,
	 * then the border. handleRect is filled only here, and onTouchEvent reads it to choose between
	 * resize and drag, so it is only current after a design-mode draw.
	 */
	protected void drawResizeHandle(Canvas canvas) {
		
		if (params == null || !designMode) return;
		
		if (designMode){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(borderColor);
			
			handleRect.top = params.height - handleSize; 
			handleRect.left = params.width - handleSize;
			handleRect.right = params.width;
			handleRect.bottom = params.height;
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			canvas.drawLine(handleRect.right, handleRect.top, 
					handleRect.left, handleRect.bottom, paint);
			canvas.drawLine(handleRect.right, handleRect.top + handleSize * 0.33f, 
					handleRect.left + handleSize * 0.33f, handleRect.bottom, paint);
			canvas.drawLine(handleRect.right, 
					handleRect.top + handleSize * 0.66f, 
					handleRect.left + handleSize * 0.66f, handleRect.bottom, paint);
		
			paint.setColor(borderColor);
			
			canvas.drawRect(0, 0, params.width, params.height, paint);
			
		}
		
	}

	
	protected int textColor = Color.WHITE;
	protected String text = "500";
	protected String calcSizeText = "500";
	protected float textSize;
	protected Paint paint;	
	/**
	 * Set by the first onDraw so fitText runs there only once; later refits come from
	 * onSizeChanged, setTypeFace and updateTextSize.
	 */
	protected boolean sizeFitted = false;	
	protected boolean dragging = false;	
	protected RectF handleRect = new RectF();
	protected float touchStartX;
	protected float touchStartY;
	protected boolean resizing = false;
	protected int handleSize = 30;
	protected boolean designMode = false;
	protected int borderWidth = 2;
	protected int borderColor = Color.WHITE;
	protected Typeface typeFace = Typeface.DEFAULT;
	protected int viewWidth;
	protected int viewHeight;
	protected int backgroundColor = Color.TRANSPARENT; 
	protected OverlayCallback componentViewListener;
	protected SelectionHandler sizeChangeListener;
	protected int index;
	protected boolean resizeEnabled = true;
	protected AbsoluteLayout.LayoutParams params;
	protected ComponentConfig config;

	protected boolean touchMoved = false;
	protected String title;
	
	protected void initPaint(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		sizeFitted = false;
		
		// initPaint runs once per constructor, so the dp defaults of 30 and 2 are converted to
		// pixels once.
		handleSize = (int) GraphicsUtils.dpToPx(handleSize, context);
		borderWidth =  (int) GraphicsUtils.dpToPx(borderWidth, context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		canvas.drawColor(backgroundColor);
		
		paint.setTypeface(typeFace);
		paint.setColor(textColor);
		if (!sizeFitted){			
			fitText(viewWidth, viewHeight);
			sizeFitted = true;			
		}		
		paint.setTextSize(textSize);
		
		IntPair size = GraphicsUtils.measureTextBounds(text, paint);

		// Centres the text bounds vertically: a view 100 tall with text 60 tall gets spacing 20
		// and baseline 80.
		int textVSpacing = (viewHeight - size.getSecond()) / 2;
		
		canvas.drawText(text, 0, viewHeight - textVSpacing, paint);
		
		drawResizeHandle(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height =  measureHeight(heightMeasureSpec);
		this.setMeasuredDimension(width, height);
		
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		this.viewWidth = w;
		this.viewHeight = h;
		fitText(w, h);
		this.invalidate();
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (params == null || !designMode) return super.onTouchEvent(event);
		
		float x;
		float y;
		
		// interval divides every step below, so it must be nonzero.
		int interval = AppConfig.interval;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getRawX();
			touchStartY = event.getRawY();
			resizing = false;
			dragging = false;
			touchMoved = false;
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging && !resizing){
				if (componentViewListener != null)
					componentViewListener.onTapped(index);
			}
			dragging = false;
			resizing = false;
			break;
		case MotionEvent.ACTION_MOVE:
			
			// The first move of at least interval in either axis fixes the mode for the whole
			// gesture: resizing if the view-local point lies in handleRect, otherwise dragging.
			if (!touchMoved){
				int dx = (int)(event.getRawX() - touchStartX);
				int dy = (int)(event.getRawY() - touchStartY);

				if (Math.abs(dx) >= interval || Math.abs(dy) >= interval){
					x = event.getX();
					y= event.getY();
					if (handleRect.contains(x, y)){
						resizing = true;
						dragging = false;
					}
					else {
						dragging = true;
						resizing = false;
					}
					// A resize attempt with resizing disabled stays neither drag nor resize, so
					// ACTION_UP then reports onTapped as for a tap.
					if (!resizeEnabled) resizing = false;
					touchMoved = true;
				}
			}
			
			if (dragging){
				int dx = (int)(event.getRawX() - touchStartX);
				int dy = (int)(event.getRawY() - touchStartY);

				if (Math.abs(dx) >= interval || Math.abs(dy) >= interval){
					// Integer division rounds toward zero to a multiple of interval: with interval
					// 10, dx 27 moves 20 and dx -27 moves -20. The touch start is then reset, so
					// the leftover 7 is dropped, not carried.
					params.x += dx / interval * interval;
					params.y += dy / interval * interval;
					
					if (sizeChangeListener != null){
						// Reports the new x through onCancelled. The resize branch reports the new
						// width through onSelected.
						sizeChangeListener.onCancelled(params.x);
					}
					
					this.setLayoutParams(params);
										
					touchStartX = event.getRawX();
					touchStartY = event.getRawY();
					
					if (componentViewListener != null)
						componentViewListener.onDragged(index, dx / interval * interval,
								dy / interval * interval);
				}				
			}
			else if (resizing) {
				int dx = (int)(event.getRawX() - touchStartX);
				int dy = (int)(event.getRawY() - touchStartY);
				if (Math.abs(dx) >= interval || Math.abs(dy) >= interval){ 
					params.width += dx / interval * interval;
					params.height += dy / interval * interval;
					
					if (sizeChangeListener != null){
						sizeChangeListener.onSelected(params.width);
					}

					this.setLayoutParams(params);
					
					touchStartX = event.getRawX();
					touchStartY = event.getRawY();
					
					if (componentViewListener != null)
						componentViewListener.onResized(index, dx  / interval * interval, 
								dy / interval * interval);
				}
			}			
			break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;

	}
	
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		invalidate();
	}


	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}


	/**
	 * Invalidates only when the text changes and never refits, so the size stays that of
	 * calcSizeText.
	 */
	public void setText(String text) {
		if (!this.text.equals(text)){
			this.text = text;
			invalidate();
		}
	}


	public void setTextColor(int color) {
		if (this.textColor != color){
			this.textColor = color;			
			invalidate();
		}
	}

	/**
	 * Refits with the last known size; before the first layout that is 0 by 0, and onSizeChanged
	 * refits later.
	 */
	public void setTypeFace(Typeface typeFace) {
		
		this.typeFace = typeFace;
		fitText(viewWidth, viewHeight);
		this.invalidate();
	}


	public void setComponentViewListener(OverlayCallback componentViewListener) {
		this.componentViewListener = componentViewListener;
	}

	
	/**
	 * The redraw shows or hides the handle and border, and touch handling switches between drag
	 * mode and the default View handling.
	 */
	public void setDesignMode(boolean designMode) {
		this.designMode = designMode;
		invalidate();
	}
	
	public AbsoluteLayout.LayoutParams getParams() {
		return params;
	}


	public void setParams(AbsoluteLayout.LayoutParams params) {
		this.params = params;		
	}

	public String getText() {
		return this.text;
	}

	public OverlayCallback getComponentViewListener() {
		return componentViewListener;
	}

	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}


	/**
	 * When disabled, a gesture started on the handle neither resizes nor drags, and is reported as
	 * a tap.
	 */
	public void setEnableResize(boolean enable){
		this.resizeEnabled = enable;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}


	public int getBorderColor() {
		return borderColor;
	}


	public String getCalcSizeText() {
		return calcSizeText;
	}


	public int getTextColor() {
		return textColor;
	}


	public Typeface getTypeFace() {
		return typeFace;
	}

	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	
	
}
