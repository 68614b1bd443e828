/*
 * Stand-in for Google Maps v1's Projection (no registry serves the old Maps library): Web
 * Mercator, 256 pixels for the world at zoom 0, the map centre in the middle of the view.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private static double mercatorX(int longitudeE6) {
		return (longitudeE6 / 1e6 + 180) / 360;
	}

	private static double mercatorY(int latitudeE6) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitudeE6 / 1e6))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) out = new Point();
		double size = 256 * Math.pow(2, mapView.zoom);
		GeoPoint center = mapView.center;
		out.x = (int) Math.round((mercatorX(in.getLongitudeE6()) - mercatorX(center.getLongitudeE6())) * size + mapView.getWidth() / 2.0);
		out.y = (int) Math.round((mercatorY(in.getLatitudeE6()) - mercatorY(center.getLatitudeE6())) * size + mapView.getHeight() / 2.0);
		return out;
	}
}
