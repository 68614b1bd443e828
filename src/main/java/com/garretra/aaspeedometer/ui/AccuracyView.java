package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * The GPS accuracy as a number with its unit ("88m"); sized for three digits and the longer unit.
 */
public class AccuracyView extends ComponentView {

	public AccuracyView(Context context, AbsoluteLayout.LayoutParams lp, ComponentConfig config, boolean designMode) {
		super(context, lp, config, designMode);
		// "888ft" is wider than any three-digit metre value, so the size fits both units.
		setCalcSizeText("888ft");
	}
}
