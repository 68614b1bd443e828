/*
 * Stand-in for Google Maps v1's Overlay (no registry serves the old Maps library): a layer that
 * the map view draws over its background.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
