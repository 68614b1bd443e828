package com.garretra.aaspeedometer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.garretra.middletier.utility.GraphicsUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Marks the position on the map: an arrow turned to the direction of travel while on a route, a
 * dot otherwise (the same marker as MapOverlayView draws over the other map).
 */
public class MapLocationOverlay extends Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float markerSize;
	private final float markerRadius;
	private double latitude;
	private double longitude;
	private boolean route;
	private float direction;

	public MapLocationOverlay(Context context) {
		paint.setColor(0xff2669D1);
		markerSize = GraphicsUtils.dpToPx(15, context);
		markerRadius = GraphicsUtils.dpToPx(7, context);
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRoute(boolean route) {
		this.route = route;
	}

	/** Direction of travel in degrees clockwise from north. */
	public void setDirection(float direction) {
		this.direction = direction;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped so the marker is drawn once per frame.
		if (shadow) return;
		// GeoPoint takes millionths of a degree: 52.5 becomes 52500000, the cast cutting off any
		// further digits.
		Point point = mapView.getProjection().toPixels(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)), null);
		if (route) {
			// (90 - direction) turns a bearing into an angle from east in radians: north (0) gives
			// pi/2, east (90) gives 0.
			GraphicsUtils.drawTriangle(point.x, point.y, (90 - direction) * 3.1415927F / 180, markerSize, markerRadius, paint, canvas);
		} else {
			canvas.drawCircle(point.x, point.y, markerRadius, paint);
		}
	}
}
