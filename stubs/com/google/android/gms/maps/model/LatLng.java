/*
 * Stand-in for Google Maps v2's LatLng (no registry serves the Maps SDK).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Kept as given here, unlike the real LatLng, which clamps latitude to -90..90 and wraps
	 * longitude into -180..180.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
