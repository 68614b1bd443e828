/*
 * A mutable holder that pairs a button label, given either as text or as an integer labelId, with
 * the click listener to attach; each field stays 0 or null until its setter is called.
 */
package com.garretra.middletier.ui;

import android.view.View;

public class ButtonConfig {
    private int labelId;
    private String label;
    private View.OnClickListener listener;

    public int getLabelId() {
        return labelId;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public String getLabel() {
        return label;
    }

    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
