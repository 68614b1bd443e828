package com.garretra.aaspeedometer.model;

/**
 * Plain holder for a single location reading; the fields are zero or false until they are set.
 */
public class LocationFix2 {
	private float horizontalAccuracy;
	private float speed;
	private float altitude;
	private double latitude;
	private double longitude;
	private float bearing;
	private boolean hasFix;
	private long time;
	
	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}
	public float getSpeed() {
		return speed;
	}
	public float getAltitude() {
		return altitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public float getBearing() {
		return bearing;
	}
	public long getTime() {
		return time;
	}
	public boolean isHasFix() {
		return hasFix;
	}
	public void setHorizontalAccuracy(float horizontalAccuracy) {
		this.horizontalAccuracy = horizontalAccuracy;
	}
	public void setSpeed(float speed) {
		this.speed = speed;
	}
	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setBearing(float bearing) {
		this.bearing = bearing;
	}
	public void setHasFix(boolean hasFix) {
		this.hasFix = hasFix;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	/**
	 * Has no effect and stores nothing.
	 */
	public void setDebug(boolean debug) {
	}
	
}
