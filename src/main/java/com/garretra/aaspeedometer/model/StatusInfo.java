package com.garretra.aaspeedometer.model;

/**
 * Mutable holder for a value, its unit label and the colour to show it in. A colour of -1 and an
 * empty label mean nothing has been set.
 */
public class StatusInfo {
    private float value=0;
    private String label="";
    private int color=-1;

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Accepts the flag but stores nothing.
     */
    public void setEnabled(boolean enabled) {
    }
}
