/*
 * Stand-in for Google Maps v2's GoogleMap (no registry serves the Maps SDK; a map renderer is
 * not rebuilt). It keeps the camera (target and zoom), its markers and the listeners the code
 * sets; camera updates move the camera at once and call the camera listener. A tap on a marker
 * shows the info window of the adapter above it, a tap elsewhere closes it.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	/** Draws a marker's info window: its contents, or its whole window (null: default frame). */
	public interface InfoWindowAdapter {
		View getInfoContents(Marker marker);

		View getInfoWindow(Marker marker);
	}

	/** Called after each camera move. */
	public interface OnCameraMoveListener {
		void onCameraMove();
	}

	private final ViewGroup view;
	private View infoWindow;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnCameraMoveListener cameraListener;
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;

	GoogleMap(ViewGroup view) {
		this.view = view;
		// Only taps are handled here: the real map also pans and zooms by touch gestures, while
		// this one never moves its camera on a drag or pinch.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP)
					showInfoWindowAt(event.getX(), event.getY());
				return true;
			}
		});
	}

	private void showInfoWindowAt(float x, float y) {
		view.removeView(infoWindow);
		infoWindow = null;
		float reach = 24 * view.getResources().getDisplayMetrics().density;
		for (Marker marker : markers) {
			Point point = getProjection().toScreenLocation(marker.getPosition());
			if (infoWindowAdapter == null || Math.hypot(point.x - x, point.y - y) > reach)
				continue;
			infoWindow = infoWindowAdapter.getInfoWindow(marker);
			if (infoWindow == null) {
				View contents = infoWindowAdapter.getInfoContents(marker);
				if (contents == null)
					return;
				FrameLayout frame = new FrameLayout(view.getContext());
				frame.setBackgroundColor(Color.WHITE);
				frame.setPadding(8, 8, 8, 8);
				frame.addView(contents);
				infoWindow = frame;
			}
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			params.bottomMargin = Math.max(0, view.getHeight() - point.y + (int) reach);
			view.addView(infoWindow, params);
			return;
		}
	}

	/** Each marker as a red dot. */
	void drawMarkers(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFD32F2F);
		float radius = 8 * view.getResources().getDisplayMetrics().density;
		for (Marker marker : markers) {
			Point point = getProjection().toScreenLocation(marker.getPosition());
			canvas.drawCircle(point.x, point.y, radius, paint);
		}
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.getWidth(), view.getHeight());
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setOnCameraMoveListener(OnCameraMoveListener listener) {
		this.cameraListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLng sw = update.bounds.southwest;
			LatLng ne = update.bounds.northeast;
			target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			double spanX = Projection.mercatorX(ne.longitude) - Projection.mercatorX(sw.longitude);
			double spanY = Projection.mercatorY(sw.latitude) - Projection.mercatorY(ne.latitude);
			double w = view.getWidth() - 2 * update.padding;
			double h = view.getHeight() - 2 * update.padding;
			// Before layout this keeps the old zoom and only recentres, unlike the real map, which
			// throws IllegalStateException for a bounds update while its size is still 0.
			if (w > 0 && h > 0) {
				double fit = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
				zoom = (float) Math.min(21, Math.log(fit / 256) / Math.log(2));
			}
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		zoom = Math.max(0, zoom + update.zoomBy);
		view.invalidate();
		if (cameraListener != null) {
			cameraListener.onCameraMove();
		}
	}

	/** Animates the camera; the stand-in has no animation and moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}
}
