package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

/**
 * The map component: a transparent view over the frame that holds the map, so the map shows
 * through and touches on it move and resize the component.
 */
public class MapComponentView extends ComponentView {
	/** The frame under this view that holds the map; the activity keeps it at this view's place. */
	private FrameLayout frameLayout;

	public MapComponentView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
	}

	public void setFrameLayout(FrameLayout frameLayout) {
		this.frameLayout = frameLayout;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only the background and the handle are drawn; the map itself lies under this view, in
		// frameLayout.
		canvas.drawColor(backgroundColor);
		drawResizeHandle(canvas);
	}
}
