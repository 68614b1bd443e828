/*
 * Menu row built by inflating the menu_item layout into this LinearLayout, with setters for its
 * icon image and name text.
 */
package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretra.aaspeedometer.R;

public class MenuItem extends LinearLayout {
    ImageView icon;
    TextView nameView;

    public MenuItem(Context context,
                    AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated views as children, so the lookups below
        // find them; the setters fail if either id is absent from the layout.
        View layout = inflater.inflate(R.layout.menu_item, this);
        icon = (ImageView) layout.findViewById(R.id.imageMenu);
        nameView = (TextView) layout.findViewById(R.id.textViewName);
    }

    public void setImageResource(int resId) {
        icon.setImageResource(resId);
    }

    public void setText(String text) {
        nameView.setText(text);
    }

}
