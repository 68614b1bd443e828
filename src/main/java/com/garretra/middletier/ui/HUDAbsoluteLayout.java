/*
 * An absolute layout that can draw all its children mirrored top to bottom; setHud switches the
 * mirroring and redraws only when the value changes.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

public class HUDAbsoluteLayout extends AbsoluteLayout
{
	private boolean hud = false;

	public HUDAbsoluteLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean isHud()
	{
		return hud;
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		if (isHud())
		{
			// Mirrors about the horizontal centre line: with height 600, y maps to 600 − y.
			canvas.scale(1, -1, getWidth() >> 1, getHeight() >> 1);
		}
		super.dispatchDraw(canvas);
	}

	public void setHud(boolean hud)
	{
		if (hud != this.hud)
		{
			this.hud = hud;
			invalidate();
		}
	}
}
