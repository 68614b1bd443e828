/*
 * A FrameLayout whose children are drawn flipped top-to-bottom about the layout's center while the
 * hud flag is on; setHud redraws only when the flag actually changes.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class HUDFrameLayout extends FrameLayout {

    private boolean hud = false;

    public HUDFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The pivot is half the width and height, e.g. 800x480 flips about (400, 240); only
        // drawing is flipped, touch positions are left as they are.
        if (isHud()) {
            // mirror vertically around the center for head-up display use
            canvas.scale(1, -1, getWidth() >> 1, getHeight() >> 1);
        }
        super.dispatchDraw(canvas);
    }

    public boolean isHud() {
        return hud;
    }

    public void setHud(boolean hud) {
        if (hud != this.hud) {
            this.hud = hud;
            invalidate();
        }
    }
}
