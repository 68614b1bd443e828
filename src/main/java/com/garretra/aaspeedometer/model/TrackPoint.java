package com.garretra.aaspeedometer.model;

import com.garretra.aaspeedometer.data.UnitConversions;

/**
 * One recorded sample of a track. Values are stored as given and converted only by the Display
 * getters.
 */
public class TrackPoint {
    private long timestamp;
    private double latitude;
    private double longitude;
    private float altitude;
    private float speed;
    private float accuracy;
    private float distance;
    /**
     * valid has no setter in this class, so isValid returns false unless another path sets the
     * field.
     */
    private boolean valid;
    private boolean paused;

    public float getSpeed() {
        return speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    /**
     * The Display getters take getAverage from the StatusInfo returned by UnitConversions, so the
     * raw field is never changed.
     */
    public float getSpeedDisplay(){
        return UnitConversions.altitudeInPreferredUnit(speed).getAverage();
    }

    public float getDistanceDisplay(){
        return UnitConversions.distanceInPreferredUnit(distance).getAverage();
    }

    public float getAltitudeDisplay(){
        return UnitConversions.speedInPreferredUnit(altitude).getAverage();
    }


    public float getDistance() {
        return distance;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public float getAltitude() {
        return this.altitude;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isValid() {
        return this.valid;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
