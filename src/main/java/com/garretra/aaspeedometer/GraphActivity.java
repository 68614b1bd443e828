/*
 * Draws a measure's track in a TestGraphView. onCreate reads measureID from the intent, finds that
 * measure's session and loads the session's track points. It then hands them to the view with the
 * unit setting, with the screen locked to portrait.
 */
package com.garretra.aaspeedometer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.ui.TestGraphView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class GraphActivity extends AAActivity {

	private TestGraphView graphView;

	public GraphActivity() {

		SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat(
				"yyyyMMddHHmmss", Locale.US);

	}

	/**
	 * Euclidean distance in raw degrees, with latitude and longitude weighted equally; for example
	 * (0,0) to (0.00003,0.00004) gives 0.00005.
	 */
	private double distanceBetween(double lat1, double long1, double lat2,
			double long2) {

		return Math.sqrt(Math.pow((lat1 - lat2), 2)
				+ Math.pow((long1 - long2), 2));
	}

	@Override
	public void finish() {

		super.finish();

	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_graph);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		graphView = (TestGraphView) this.findViewById(R.id.graphView);
		Bundle extras = getIntent().getExtras();
		int measureID = extras.getInt("measureID");

		DatabaseHelper databaseHelper = new DatabaseHelper(getBaseContext());
		// The track is looked up by the measure's session id.
		int sessionId = databaseHelper.getMeasure(measureID).getSessionId();
		ArrayList<LocationFix2> trackList = databaseHelper.getTrackPoints(sessionId);
		ArrayList<LocationFix2> minList;
		// When the session has no track points, the view is given no data.
		if (trackList != null) {

			minList = new ArrayList<LocationFix2>();

			LocationFix2 firstLocation = trackList.get(0);


			minList.add(firstLocation);
			LocationFix2 prevLoc = firstLocation;

			for (int i = 1; i < trackList.size(); i++) {
				LocationFix2 loc = trackList.get(i);

				if (distanceBetween(loc.getLatitude(), loc.getLongitude(),
						prevLoc.getLatitude(), prevLoc.getLongitude()) > 0.00001) {
					prevLoc = loc;

					minList.add(prevLoc);

				}

			}


			// The view gets the full track list together with the unit from settings.
			graphView.setData(trackList, Settings2.getUnit());
			graphView.invalidate();
		}
		this.setupViews();
	}

}
