/*
 * Plain mutable record of one location reading: position, altitude, bearing, speed, distance, time
 * and a long-stop flag, each with its own getter and setter. No method checks or derives one value
 * from another, so every field holds exactly what the caller last set, or zero/false if never set.
 */
package com.garretra.aaspeedometer.model;

public class LocationFix2 {
	private float altitude;
	private float bearing;
	private float distance;
	private double latitude;
	private double longitude;
	private float speed;
	private boolean longStop;
	private long time;
	
	public float getAltitude() {
		return altitude;
	}
	public float getBearing() {
		return bearing;
	}
	public float getDistance() {
		return distance;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public float getSpeed() {
		return speed;
	}
	public long getTime() {
		return time;
	}
	public boolean isLongStop() {
		return longStop;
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
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public void setLongStop(boolean longStop) {
		this.longStop = longStop;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Has no effect: the argument is not stored, and isLongStop and every other getter return the
	 * same values before and after the call.
	 */
	public void setPaused(boolean paused) {
	}
	
}
