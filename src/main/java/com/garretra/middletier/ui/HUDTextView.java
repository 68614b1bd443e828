/*
 * A text view whose text can be drawn mirrored top to bottom; setHud invalidates on every call,
 * even when the value is unchanged.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class HUDTextView extends TextView
{
	private boolean hud = false;

	public HUDTextView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

	}

	public boolean isHud()
	{
		return hud;
	}

	@Override
	protected void onDraw(final Canvas canvas)
	{
		if (isHud())
		{
			// save and restore limit the flip to this view's own drawing, so the canvas is back to
			// normal for whatever draws after it.
			canvas.save();

			canvas.scale(1, -1, getWidth() >> 1, getHeight() >> 1);
			super.onDraw(canvas);
			canvas.restore();
		}
		else
		{
			super.onDraw(canvas);
		}
	}

	public void setHud(boolean hud)
	{
		this.hud = hud;
		invalidate();
	}

}
