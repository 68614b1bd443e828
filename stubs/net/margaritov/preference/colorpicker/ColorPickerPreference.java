package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the colour-picker library's preference (no registry serves the library): a click
 * opens a ColorPickerDialog, and the picked colour is persisted as an int under the key and shown
 * as a swatch beside the title.
 */
public class ColorPickerPreference extends Preference implements Preference.OnPreferenceClickListener,
		ColorPickerDialog.OnColorChangedListener {

	private int value = Color.BLACK;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPreferenceClickListener(this);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getColor(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		onColorChanged(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		if (widgetFrame != null) {
			widgetFrame.removeAllViews();
			View swatch = new View(getContext());
			int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
			GradientDrawable box = new GradientDrawable();
			box.setColor(value);
			box.setStroke(2, Color.GRAY);
			swatch.setBackground(box);
			widgetFrame.addView(swatch, size, size);
			widgetFrame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		ColorPickerDialog dialog = new ColorPickerDialog(getContext(), value);
		dialog.setOnColorChangedListener(this);
		dialog.show();
		return true;
	}

	@Override
	public void onColorChanged(int color) {
		// The picked colour is stored only when callChangeListener returns true, so a change
		// listener that returns false keeps the old value; the library's preference stores the
		// colour whatever its listener returns.
		if (callChangeListener(color)) {
			value = color;
			persistInt(color);
			notifyChanged();
		}
	}
}
