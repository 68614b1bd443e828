package com.garretra.aaspeedometer.model;

/**
 * Summary of one trip. Every field stays null or zero until its setter is called.
 */
public class TripSummary {
    private String name;
    private int count;
    private int rank;
    private long duration;
    private float distance;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getRank() {
        return rank;
    }

    public long getDuration() {
        return duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
