/*
 * Holds one recorded position sample with its flags. Raw values are kept exactly as set. The three
 * Display getters convert through UnitConversions on every call, so they follow the unit preferred
 * at the time of reading, not at the time of recording.
 */
package com.garretra.aaspeedometer.model;

import com.garretra.aaspeedometer.data.UnitConversions;

public class TrackPoint {
    private long timestamp;
    private double latitude;
    private double longitude;
    private float speed;
    private float altitude;
    private float bearing;
    /**
     * Stored in whatever unit distanceInPreferredUnit takes as input; getDistance returns it
     * unconverted.
     */
    private float distance;
    /**
     * paused has no setter in this class, so isPaused returns false unless another path sets the
     * field.
     */
    private boolean paused;
    /**
     * Starts false; setSaved is the only method here that writes it.
     */
    private boolean saved;

    public float getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    /**
     * The Display getters take getValue from the StatusInfo returned by UnitConversions, so the
     * raw field is never changed.
     */
    public float getAltitudeDisplay(){
        return UnitConversions.altitudeInPreferredUnit(altitude).getValue();
    }

    public float getDistanceDisplay(){
        return UnitConversions.distanceInPreferredUnit(distance).getValue();
    }

    /**
     * No result is cached, so reading this in a loop repeats the conversion each time.
     */
    public float getSpeedDisplay(){
        return UnitConversions.speedInPreferredUnit(speed).getValue();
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

    public float getSpeed() {
        return this.speed;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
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

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
