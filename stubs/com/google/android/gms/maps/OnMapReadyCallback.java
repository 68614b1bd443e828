/*
 * Stand-in for Google Maps v2's OnMapReadyCallback (no registry serves the Maps SDK).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
