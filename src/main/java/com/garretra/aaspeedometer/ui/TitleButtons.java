/*
 * A LinearLayout that inflates the custom_title_bar layout into itself on construction, so code
 * and XML instances hold the same children.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garretra.aaspeedometer.res.AppResources;

public class TitleButtons extends LinearLayout {
    public TitleButtons(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.custom_title_bar, this);
    }

    /**
     * This two-argument form is the one used when the view is declared in an XML layout; the
     * inflated views join this view directly.
     */
    public TitleButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.custom_title_bar, this);
    }
}
