package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the colour-picker library's picking view (no registry serves the library): a
 * saturation/value square, a hue bar at its right and, when shown, an alpha bar below. Touching
 * them changes the colour and tells the listener.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final float[] hsv = { 0f, 0f, 1f };
	private int alpha = 0xFF;
	private boolean alphaSliderVisible;
	private OnColorChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF svRect = new RectF(), hueRect = new RectF(), alphaRect = new RectF();
	private RectF touched;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		alpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int bar = (int) (32 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, width * 3 / 4 + (alphaSliderVisible ? bar : 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float bar = 24 * getResources().getDisplayMetrics().density, gap = bar / 3;
		float bottom = alphaSliderVisible ? h - bar - gap : h;
		svRect.set(0, 0, w - bar - gap, bottom);
		hueRect.set(w - bar, 0, w, bottom);
		alphaRect.set(0, h - bar, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int pure = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
		Shader value = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(svRect, paint);
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);
		// The alpha bar is a plain gradient with no checkerboard behind it, unlike the library's
		// view, which draws a checkered pattern so that transparency can be seen.
		if (alphaSliderVisible) {
			int color = getColor();
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, color & 0xFFFFFF,
					color | 0xFF000000, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
		}
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(svRect.left + hsv[1] * svRect.width(), svRect.top + (1 - hsv[2]) * svRect.height(), 8, paint);
		float hueY = hueRect.top + hsv[0] / 360f * hueRect.height();
		canvas.drawLine(hueRect.left, hueY, hueRect.right, hueY, paint);
		if (alphaSliderVisible) {
			float alphaX = alphaRect.left + alpha / 255f * alphaRect.width();
			canvas.drawLine(alphaX, alphaRect.top, alphaX, alphaRect.bottom, paint);
		}
	}

	private static float fraction(float position, float start, float length) {
		return Math.max(0f, Math.min(1f, (position - start) / length));
	}

	/**
	 * Only touch changes the colour here; the library's view also answers trackball events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touched = svRect.contains(x, y) ? svRect : hueRect.contains(x, y) ? hueRect
					: alphaSliderVisible && alphaRect.contains(x, y) ? alphaRect : null;
		}
		if (touched == svRect) {
			hsv[1] = fraction(x, svRect.left, svRect.width());
			hsv[2] = 1 - fraction(y, svRect.top, svRect.height());
		} else if (touched == hueRect) {
			hsv[0] = fraction(y, hueRect.top, hueRect.height()) * 360f;
		} else if (touched == alphaRect) {
			alpha = Math.round(fraction(x, alphaRect.left, alphaRect.width()) * 255);
		} else {
			return false;
		}
		invalidate();
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		return true;
	}
}
