package com.garretra.aaspeedometer.model;

/**
 * Plain holder for speed, distance and timing values; nothing here keeps the fields consistent
 * with each other.
 */
public class SpeedSample {
	private float speed;
	private float maxSpeed;
	private float accuracy;
	private float altitude;
	private float avgSpeed;
	private float totalDistance;
	private long lastUpdateTime;
	private int satellites;
	private int fixCount;
	private long startTime;
	private long elapsedTime;	
	private long endTime;

    /**
     * Has no effect; the fix count is stored only through setFixCount.
     */
    public void onUpdate(int fixCount) {
    }

	public float getAccuracy() {
		return accuracy;
	}

	public long getEndTime() {
		return endTime;
	}

    public float getSpeed() {
        return speed;
    }

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public float getAltitude() {
		return altitude;
	}

	public float getAvgSpeed() {
		return avgSpeed;
	}

	public float getTotalDistance() {
		return totalDistance;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public int getSatellites() {
		return satellites;
	}

	public int getFixCount() {
		return fixCount;
	}

	public long getStartTime() {
		return startTime;
	}
	
	public long getElapsedTime() {
		return elapsedTime;
	}	
	
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}	
	
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public void setTotalDistance(float totalDistance) {
		this.totalDistance = totalDistance;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setSatellites(int satellites) {
		this.satellites = satellites;
	}

	public void setFixCount(int fixCount) {
		this.fixCount = fixCount;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}		
}
