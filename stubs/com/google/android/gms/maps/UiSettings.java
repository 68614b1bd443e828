/*
 * Stand-in for the UI settings of a Google Maps v2 map (no registry serves the Maps SDK).
 * The stand-in map draws no controls, so the two switches are only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	boolean myLocationButtonEnabled;
	boolean zoomControlsEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
