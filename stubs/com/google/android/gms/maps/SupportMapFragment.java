/*
 * Stand-in for Google Maps v2's SupportMapFragment (no registry serves the Maps SDK; a map
 * renderer is not rebuilt). Its view is a plain map-coloured area that shows the map's markers as
 * dots and holds an info window; getMapAsync hands the map to the callback on the main thread, as
 * the real fragment does once the map is ready.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
	private FrameLayout mapView;
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mapView == null) {
			mapView = new FrameLayout(inflater.getContext()) {
				@Override
				protected void dispatchDraw(Canvas canvas) {
					if (map != null)
						map.drawMarkers(canvas);
					super.dispatchDraw(canvas);
				}
			};
			mapView.setBackgroundColor(0xFFE8E4D8);
		}
		return mapView;
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (map == null) {
					map = new GoogleMap(mapView != null ? mapView : new FrameLayout(requireContext()));
				}
				callback.onMapReady(map);
			}
		});
	}
}
