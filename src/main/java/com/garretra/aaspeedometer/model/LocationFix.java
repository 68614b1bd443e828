/*
 * Plain mutable record of a saved place: each getter returns its field, and each setter replaces
 * it with no checks, so a null description or address is stored as given.
 */
package com.garretra.aaspeedometer.model;

/**
 * A saved place. Description and address read "NA" until set; id, coordinates and time default
 * to zero.
 */
public class LocationFix {
    private String description="NA";
    private String address="NA";
    /**
     * Coordinates are stored without any range check; unset ones read 0, which is itself a valid
     * position, so 0 cannot mark a missing fix.
     */
    private double latitude;
    private double longitude;
    private int id;
    private long time;

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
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
