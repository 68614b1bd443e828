/*
 * Draws a battery gauge: a stroked body over the left 45% of the view, a terminal nub, a fill in
 * proportion to the level, and the percentage from 52% of the width. setLevel stores the level,
 * rebuilds the text and asks for a redraw.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AbsoluteLayout;

/**
 * A battery outline filled up to the level (0-100) in the text colour, with the percentage beside it.
 */
public class BatteryLevelView extends ComponentView {
	private int level;

	public BatteryLevelView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
		setCalcSizeText("100%");
	}

	public void setLevel(int level) {
		this.level = level;
		text = level + "%";
		invalidate();
	}

	@Override
	protected void fitText(int maxWidth, int maxHeight) {
		// The text starts at 52% of the width, so it is fitted into half of it.
		super.fitText(maxWidth / 2, maxHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(backgroundColor);
		float bodyWidth = w * 0.45f;
		float margin = h * 0.15f;
		float stroke = Math.max(2, h / 20f);
		paint.setColor(textColor);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(stroke, margin, bodyWidth, h - margin, paint);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(bodyWidth, h * 0.35f, bodyWidth + stroke * 2, h * 0.65f, paint);
		float inner = bodyWidth - stroke * 3;
		// The level is clamped to 0-100 so the fill stays inside the body. For example, level 50
		// with inner = 40 px fills 20 px.
		canvas.drawRect(stroke * 2, margin + stroke, stroke * 2 + inner * Math.max(0, Math.min(100, level)) / 100f,
				h - margin - stroke, paint);
		paint.setStrokeWidth(1);
		viewWidth = w;
		viewHeight = h;
		// The text size is computed here only while sizeFitted is false, then reused on later
		// draws.
		if (!sizeFitted) {
			fitText(w, h);
			sizeFitted = true;
		}
		paint.setTypeface(typeFace);
		paint.setTextSize(textSize);
		canvas.drawText(text, w * 0.52f, h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
		drawResizeHandle(canvas);
	}
}
