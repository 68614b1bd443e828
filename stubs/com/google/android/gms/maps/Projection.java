/*
 * Stand-in for Google Maps v2's Projection (no registry serves the Maps SDK): Web Mercator,
 * 256 pixels for the world at zoom 0, the camera target in the centre of the map view.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
	private final LatLng target;
	private final float zoom;
	private final int width;
	private final int height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.target = target;
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	/** 0..1 from west to east. */
	static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** 0..1 from north to south. */
	static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	public Point toScreenLocation(LatLng location) {
		double size = worldSize(zoom);
		return new Point((int) Math.round((mercatorX(location.longitude) - mercatorX(target.longitude)) * size + width / 2.0),
				(int) Math.round((mercatorY(location.latitude) - mercatorY(target.latitude)) * size + height / 2.0));
	}
}
