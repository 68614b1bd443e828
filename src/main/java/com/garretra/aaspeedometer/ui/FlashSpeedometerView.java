package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.AbsoluteLayout;

/**
 * The flash speedometer (pro): a bar that lights up from the start colour to the end colour as the
 * speed nears the maximum, with the speed cut out of it in the speedometer's background colour
 * and the unit after it. Designs show a sample speed at 60% of the maximum.
 */
public class FlashSpeedometerView extends ComponentView {
	private int maxSpeed = 140;
	private String unit = "";
	private int speedometerBackgroundColor = 0xFF000000;
	private int startColor;
	private int endColor;

	public FlashSpeedometerView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
	}

	public void setMaxSpeed(int maxSpeed, String unit) {
		this.maxSpeed = maxSpeed;
		this.unit = unit;
		invalidate();
	}

	/** The speedometer's background colour, in which the digits are cut out of the bar. */
	public void setSpeedometerBackgroundColor(int color) {
		this.speedometerBackgroundColor = color;
		invalidate();
	}

	public void setStartColor(int startColor) {
		this.startColor = startColor;
		invalidate();
	}

	public void setEndColor(int endColor) {
		this.endColor = endColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(backgroundColor);
		// Multiplied before dividing, so integer math keeps the fraction: 140 * 6 / 10 is 84,
		// while 140 * (6 / 10) would be 0.
		int speed = maxSpeed * 6 / 10;
		paint.setTypeface(typeFace);
		paint.setTextSize(h * 0.3f);
		// The bar stops short of the unit text, measured at the same 0.3h size it is drawn at,
		// plus a 0.2h gap.
		float barRight = w - paint.measureText(unit) - h * 0.2f;
		paint.setStyle(Paint.Style.FILL);
		// The gradient spans the whole bar, so at 60% only the first 60% of the colour range is
		// lit.
		paint.setShader(new LinearGradient(0, 0, barRight, 0, startColor, endColor, Shader.TileMode.CLAMP));
		canvas.drawRect(0, 0, barRight * speed / maxSpeed, h, paint);
		paint.setShader(null);
		paint.setColor(textColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(2, h / 30f));
		canvas.drawRect(0, 0, barRight, h, paint);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(h * 0.6f);
		// ascent is negative, so this puts the middle of the digits on the view's vertical centre.
		float baseline = h / 2f - (paint.ascent() + paint.descent()) / 2;
		paint.setColor(speedometerBackgroundColor);
		// Drawn in the speedometer's background colour so the digits look cut out of the lit bar.
		canvas.drawText(String.valueOf(speed), h * 0.1f, baseline, paint);
		paint.setColor(textColor);
		paint.setTextSize(h * 0.3f);
		canvas.drawText(unit, barRight + h * 0.1f, baseline, paint);
		drawResizeHandle(canvas);
	}
}
