/*
 * Carries one session's figures between the code that fills them through the setters and the code
 * that reads them back. Every field starts at zero until set, and each getter returns exactly the
 * last value given to its setter.
 */
package com.garretra.aaspeedometer.model;

/**
 * Plain holder for one session's statistics: speed, altitude, distance and timing values; nothing
 * here keeps the fields consistent with each other.
 */
public class SpeedSample {
	private float maxAltitude;
	private float maxSpeed;
	private float distance;
	private float minAltitude;
	private float avgSpeed;
	/**
	 * Stored separately from avgSpeed and never computed here; callers must set it themselves.
	 */
	private float overallAvgSpeed;
	private long pausedTime;
	/**
	 * No session type values are defined here; whatever code the caller sets is returned
	 * unchanged.
	 */
	private int sessionType;
	/**
	 * An int counter that the caller supplies; nothing here increments it.
	 */
	private int speedCount;
	private long startTime;
	private long stoppedTime;	
	private long endTime;

    /**
     * Has no effect; the session id handed in is not stored.
     */
    public void onUpdate(int sessionId) {
    }

	public float getDistance() {
		return distance;
	}

	public long getEndTime() {
		return endTime;
	}

    public float getMaxAltitude() {
        return maxAltitude;
    }

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public float getMinAltitude() {
		return minAltitude;
	}

	public float getAvgSpeed() {
		return avgSpeed;
	}

	public float getOverallAvgSpeed() {
		return overallAvgSpeed;
	}

	public long getPausedTime() {
		return pausedTime;
	}

	public int getSessionType() {
		return sessionType;
	}

	public int getSpeedCount() {
		return speedCount;
	}

	public long getStartTime() {
		return startTime;
	}
	
	public long getStoppedTime() {
		return stoppedTime;
	}	
	
	public void setDistance(float distance) {
		this.distance = distance;
	}	
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setMaxAltitude(float maxAltitude) {
		this.maxAltitude = maxAltitude;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setMinAltitude(float minAltitude) {
		this.minAltitude = minAltitude;
	}

	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public void setOverallAvgSpeed(float overallAvgSpeed) {
		this.overallAvgSpeed = overallAvgSpeed;
	}

	public void setPausedTime(long pausedTime) {
		this.pausedTime = pausedTime;
	}

	public void setSessionType(int sessionType) {
		this.sessionType = sessionType;
	}

	public void setSpeedCount(int speedCount) {
		this.speedCount = speedCount;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setStoppedTime(long stoppedTime) {
		this.stoppedTime = stoppedTime;
	}		
}
