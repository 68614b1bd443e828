package com.garretra.aaspeedometer.model;

/**
 * One stored measurement: its name, ids, date and total time in seconds. Every field stays null
 * or zero until its setter is called.
 */
public class TripSummary {
    private String name;
    private int id;
    private int sessionId;
    private long timestamp;
    private float totalTime;

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getTotalTime() {
        return totalTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalTime(float totalTime) {
        this.totalTime = totalTime;
    }
}
