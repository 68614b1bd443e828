/*
 * TextView that draws a white rounded frame inset from its edges, with a small V-shaped pointer at
 * the bottom centre. The frame's bottom edge between the pointer's arms is painted over in the
 * stored background colour, so the frame appears to open into the pointer.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class PointerTextView extends TextView {

    protected Paint paint;
    protected int backgroundColor;
    protected RectF rect = new RectF();

    public PointerTextView(Context context,
                           AttributeSet attrs) {
        super(context, attrs);

        initPaint(context);
    }

    protected void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = this.getWidth();
        int h = this.getHeight();
        // The inset comes from the left padding: paddingLeft 20 gives offset 10, a frame top at 20
        // and a bottom at h - 20.
        int offset = (getPaddingLeft() / 2);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        rect.left = offset;
        rect.top = offset * 2;
        rect.right = w - offset;
        rect.bottom = h - offset * 2;
        canvas.drawRoundRect(rect, 10, 10, paint);

        // The pointer's width and depth are offset * 2 / sqrt(3); with offset 10 that is about
        // 11.5, so the arms start about 5.8 pixels either side of centre and meet about 11.5
        // pixels below the frame.
        float angle = (float) (offset * 2 / Math.sqrt(3));
        float x = rect.left + rect.width() / 2;

        canvas.drawLine(x - angle / 2, rect.bottom, x, rect.bottom + angle,
                paint);
        canvas.drawLine(x - angle / 2 + angle, rect.bottom, x, rect.bottom
                + angle, paint);

        // erase the frame's bottom edge where the pointer opens
        paint.setColor(backgroundColor);
        canvas.drawLine(x - angle / 2 + angle, rect.bottom, x - angle / 2,
                rect.bottom, paint);

    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        this.invalidate();
    }

}
