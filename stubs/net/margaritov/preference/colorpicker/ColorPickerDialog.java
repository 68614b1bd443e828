package net.margaritov.preference.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.garretra.aaspeedometer.R;

/**
 * Stand-in for the colour-picker library's dialog (no registry serves the library). It shows a
 * ColorPickerView with the old colour and the new one below it; tapping the new colour hands it to
 * the listener, tapping the old one closes the dialog and keeps it.
 */
public class ColorPickerDialog extends Dialog implements ColorPickerView.OnColorChangedListener {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final ColorPickerView pickerView;
	private final TextView newColorPanel;
	private OnColorChangedListener listener;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		setContentView(R.layout.dialog_color_picker);
		setTitle(R.string.pickColor);
		pickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		newColorPanel = (TextView) findViewById(R.id.new_color_panel);
		TextView oldColorPanel = (TextView) findViewById(R.id.old_color_panel);
		showColor(oldColorPanel, initialColor);
		pickerView.setColor(initialColor);
		pickerView.setOnColorChangedListener(this);
		onColorChanged(initialColor);
		oldColorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		newColorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onColorChanged(pickerView.getColor());
				}
				dismiss();
			}
		});
	}

	/** Fills a panel with the colour, its word in black or white, whichever reads on it. */
	private static void showColor(TextView panel, int color) {
		panel.setBackgroundColor(color);
		int light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
		panel.setTextColor(light > 127 ? Color.BLACK : Color.WHITE);
	}

	@Override
	public void onColorChanged(int color) {
		showColor(newColorPanel, color);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setAlphaSliderVisible(boolean visible) {
		pickerView.setAlphaSliderVisible(visible);
	}
}
