/*
 * A linear layout that can draw all its children mirrored top to bottom; setHud switches the
 * mirroring and redraws only when the value changes.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HUDLinearLayout extends LinearLayout
{

	private boolean hud = false;

	public HUDLinearLayout(Context context, AttributeSet attrs)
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
			// The pivot is half the width and height; with height 400, y maps to 400 − y.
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
