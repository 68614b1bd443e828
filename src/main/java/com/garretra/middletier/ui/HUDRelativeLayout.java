/*
 * A relative layout that can draw every child mirrored top to bottom; setHud turns the mirroring
 * on or off and invalidates only when the value actually changes.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class HUDRelativeLayout extends RelativeLayout
{
	private boolean hud = false;

	public HUDRelativeLayout(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

	}

	public boolean isHud()
	{
		return hud;
	}

	@Override

	protected void dispatchDraw(final Canvas canvas)

	{
		if (isHud())
		{

			// Flips about the centre line; for a height of 800, y maps to 800 − y.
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
