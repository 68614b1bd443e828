package com.garretra.aaspeedometer;

/**
 * Implemented by the views of the running session; GPSManager calls it on every clock tick.
 */
public interface SessionUpdateListener {
	public void onSessionUpdated();
}
