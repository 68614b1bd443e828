package com.garretra.aaspeedometer;

/**
 * Implemented by components that must reload when the stored sessions change.
 */
public interface SessionUpdateListener {
	public void onSessionsChanged();
}
