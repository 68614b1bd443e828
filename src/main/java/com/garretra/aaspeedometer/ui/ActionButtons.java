/*
 * A LinearLayout that inflates the action_buttons layout into itself on construction, so code and
 * XML instances hold the same children.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garretra.aaspeedometer.res.AppResources;

public class ActionButtons extends LinearLayout {
    public ActionButtons(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.action_buttons, this);
    }

    public ActionButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the resource's views directly as its own
        // children.
        LayoutInflater.from(context).inflate(AppResources.LayoutRes.action_buttons, this);
    }
}
