package com.garretra.aaspeedometer.ui;

/**
 * Receives drags, resizes and taps for the overlay identified by overlayId; the deltas are
 * in the same units as the caller's position values.
 */
public interface OverlayCallback {
	void onDragged(int overlayId, int deltaX, int deltaY);
    void onResized(int overlayId, int deltaWidth, int deltaHeight);
    void onTapped(int index);
}
