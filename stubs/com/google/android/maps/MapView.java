/*
 * Stand-in for Google Maps v1's MapView (no registry serves the old Maps library, and a map
 * renderer is not rebuilt): a plain land-coloured view that keeps its centre and zoom and draws
 * its overlays. The API key is kept and not checked.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	final String apiKey;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, String apiKey) {
		super(context);
		this.apiKey = apiKey;
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		for (Overlay overlay : overlays) {
			// One pass only; the real MapView first draws each overlay with shadow true, then
			// false.
			overlay.draw(canvas, this, false);
		}
	}
}
