/*
 * Draws a grid of thin lines spaced AppConfig.interval pixels apart across the whole view, then a
 * border rectangle on top, but only while design mode is on. One shared Paint is switched between
 * fill settings for the grid and stroke settings for the border on every draw. Sizing uses the
 * parent's exact size when given; otherwise it falls back to the display size.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.middletier.utility.GraphicsUtils;

public class GridLinesView extends View {
	protected Paint paint;
	private int color = Color.WHITE;
	/**
	 * Starts true, so the grid shows until setDesignMode(false) is called.
	 */
	private boolean designMode = true;
	protected int borderColor = Color.WHITE;
	/**
	 * Holds dp until initPaint converts it in place, and pixels after that.
	 */
	protected int borderWidth = 2;

	public GridLinesView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initPaint(context);
	}

	/**
	 * EXACTLY keeps the spec size, AT_MOST clamps it to the display height, and UNSPECIFIED takes
	 * the display height; for example AT_MOST 2000 on a 1080-pixel display gives 1080.
	 */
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
	 * Called from the constructor, so a subclass override runs before that subclass's field
	 * initializers.
	 */
	protected void initPaint(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);

		borderWidth = (int) GraphicsUtils.dpToPx(borderWidth, context);
	}

	public int getBorderColor() {
		return borderColor;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!designMode)
			return;

		int w = this.getWidth();
		int h = this.getHeight();

		// The border step leaves the shared paint in stroke mode with the border colour and width,
		// so each frame resets it before drawing the grid.
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		// If AppConfig.interval is zero or negative, these loops never end; it must stay
		// positive.
		for (int x = 0; x < w; x += AppConfig.interval) {
			// With interval 50 and width 200, lines fall at x = 0, 50, 100 and 150; x = w is
			// excluded, so the right edge comes only from the border.
			canvas.drawLine(x, 0, x, h, paint);
		}

		for (int y = 0; y < h; y += AppConfig.interval) {
			canvas.drawLine(0, y, w, y, paint);
		}

		// The border is drawn last so it sits over the grid; the stroke is centred on the view's
		// edges, so half its width lies outside the bounds.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor);
		canvas.drawRect(0, 0, w, h, paint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public void setBorderColor(int color) {
		borderColor = color;
		this.invalidate();
	}

	public void setDesignMode(boolean designMode) {
		this.designMode = designMode;
		invalidate();
	}
}
