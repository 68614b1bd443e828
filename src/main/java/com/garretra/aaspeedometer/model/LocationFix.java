package com.garretra.aaspeedometer.model;

/**
 * Snapshot of a location reading. Provider and status read "NA" until set; coordinates, accuracy
 * and time default to zero.
 */
public class LocationFix {
    private String provider="NA";
    private String status="NA";
    private double latitude;
    private double longitude;
    /**
     * Accuracy is held as an int, so any fraction is dropped before it reaches this field.
     */
    private int accuracy;
    private long time;

    public String getStatus() {
        return status;
    }

    public String getProvider() {
        return provider;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
