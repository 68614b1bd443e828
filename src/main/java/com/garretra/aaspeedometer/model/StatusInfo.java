package com.garretra.aaspeedometer.model;

/**
 * Mutable holder for a label, an average and a code. A code of -1 and an empty label mean nothing
 * has been set.
 */
public class StatusInfo {
    private float average=0;
    private String label="";
    private int code=-1;

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public float getAverage() {
        return average;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Accepts the flag but stores nothing.
     */
    public void setEnabled(boolean enabled) {
    }
}
