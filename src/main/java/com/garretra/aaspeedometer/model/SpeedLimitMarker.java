package com.garretra.aaspeedometer.model;

/**
 * One speed limit and the colour code shown once the speed reaches it. A disabled limit is a
 * marker at 0 in the text colour.
 */
public class SpeedLimitMarker {
    private int speedLimit;
    private int color;

    /**
     * Both values are kept as given. There is no range check, so a limit of 0 applies from
     * standstill.
     */
    public SpeedLimitMarker(int speedLimit, int color) {
        this.speedLimit = speedLimit;
        this.color = color;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    /**
     * The speed at which the marker applies; the same value as getSpeedLimit().
     */
    public int getThreshold() {
        return speedLimit;
    }

    public int getColor() {
        return color;
    }
}
