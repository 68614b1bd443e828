package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.AbsoluteLayout;

/**
 * A plain rectangle filled with the text colour, e.g. a band behind other components.
 */
public class RectangleView extends ComponentView {

	public RectangleView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(backgroundColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		// The fill covers the whole view, so the background colour drawn under it shows only where
		// textColor is translucent.
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		drawResizeHandle(canvas);
	}
}
