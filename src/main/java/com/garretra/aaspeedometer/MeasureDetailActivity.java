/*
 * Shows the details of one measure. onCreate loads the measure by the intent's measureID and the
 * track points of its session. It wires the delete button to DeleteClickListener, which reads the
 * measure field, and the graph button to GraphActivity, hiding the graph button when there are no
 * points. If the measure exists, showStatistics builds the text lines (name, date, total time and,
 * with points, maximum speed, average speed and distance) and attaches an adapter that reads those
 * same lines.
 */
package com.garretra.aaspeedometer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.text.ResourceStrings;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.aaspeedometer.model.TripSummary;
import com.garretra.middletier.utility.TimeUtils;

import java.util.ArrayList;

public class MeasureDetailActivity extends AAActivity {

	private int measureId;

	private ArrayList<String> statisticsLines;

	private ArrayList<LocationFix2> measurePoints;
	/**
	 * Package-private so DeleteConfirmListener can read its id and session id; it is null when no
	 * measure matches the id.
	 */
	TripSummary measure;

	public MeasureDetailActivity() {

	}



	/**
	 * Reads statisticsLines directly, so the list must be filled before the adapter is attached.
	 * Each row is disabled, and getView inflates a new row every time and ignores convertView.
	 */
	private class StatisticsAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public StatisticsAdapter() {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {

			return statisticsLines.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = inflater.inflate(R.layout.text_item, null);

			TextView tview = (TextView) vi.findViewById(R.id.textViewItem);
			tview.setText(statisticsLines.get(position));
			return vi;
		}

	}
	/**
	 * Needs measure to be non-null; onCreate calls this method only in that case.
	 */
	private void showStatistics() {
		statisticsLines = new ArrayList<String>();
		ListView statList = (ListView) this.findViewById(R.id.listViewStatistics);
		TextView tvTitle = (TextView)this.findViewById(R.id.textViewTitle);
		statisticsLines.add(ResourceStrings.getString(R.string.test_type)+": "+measure.getName());
		statisticsLines.add(ResourceStrings.getString(R.string.test_date)+": "+ TimeUtils.formatDate(measure.getTimestamp()));
		statisticsLines.add(ResourceStrings.getString(R.string.totalTimeLabel)+" "+ TimeUtils.formatDouble(measure.getTotalTime()) +" "+ResourceStrings.getString(R.string.secondsLabel));
		double duration = measure.getTotalTime();
		if(measurePoints !=null) {
			LocationFix2 firstLocation = this.measurePoints.get(0);
			// The maximum is clamped at 0, while the
			// average starts from the raw first value.
			float maxSpeed = Math.max(0, firstLocation.getSpeed());
			float averageSpeed = firstLocation.getSpeed();
			LocationFix2 prevLoc = firstLocation;
			int points = 1;
			// Each point is compared with the last counted point. For example, with A at speed 10,
			// B at A's coordinates and C with both coordinates changed at speed 20: B is skipped,
			// points is 2, the average is (10+20)/2 = 15 and the maximum is 20.
			for (int i = 1; i < measurePoints.size(); i++) {
				LocationFix2 loc = measurePoints.get(i);

				// A point only counts when both latitude and longitude changed
				if (loc.getLatitude() != prevLoc.getLatitude() && loc.getLongitude() != prevLoc.getLongitude())
				{
					points ++;
					prevLoc = loc;
					averageSpeed += prevLoc.getSpeed();
					maxSpeed = Math.max(maxSpeed, prevLoc.getSpeed());
				}

			}
			// points starts at 1, so the division never divides by zero.
			averageSpeed = averageSpeed / points;

			// The conversion gives a value and a unit label for the chosen unit, printed with two
			// decimals.
			StatusInfo maxSpeedInfo = UnitConversions.speedInUnit(maxSpeed,
					 Settings2.getUnit());
			statisticsLines.add(String.valueOf(ResourceStrings.getString(R.string.maxSpeedLabel)
										  +" "
										  + String.format("%.2f",
												  maxSpeedInfo.getValue()) + " " + maxSpeedInfo.getLabel()));

			StatusInfo averageSpeedInfo = UnitConversions.speedInUnit(averageSpeed,
					Settings2.getUnit());
			statisticsLines.add(ResourceStrings.getString(R.string.avg_speed)+": "+ String.format("%.2f",
											  averageSpeedInfo.getValue()) + " " + averageSpeedInfo.getLabel());

			// Total distance is the distance of the last point.
			StatusInfo distanceInfo = UnitConversions.distanceInUnit(measurePoints.get(measurePoints.size()-1).getDistance(),
																		Settings2.getUnit());
			statisticsLines.add(ResourceStrings.getString(R.string.distanceLabel)
					+" "
					+ String.format("%.2f",
					distanceInfo.getValue()) + " " + distanceInfo.getLabel());
		}

		StatisticsAdapter testListAdapter = new StatisticsAdapter();

		statList.setAdapter(testListAdapter);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure_detail);

		Resources resources = getResources();

		String secondLabel = resources.getString(R.string.secondsLabel);

		Bundle extras = getIntent().getExtras();
		this.measureId = extras.getInt("measureID");

		ImageButton buttonDelete = (ImageButton) this
				.findViewById(R.id.buttonDelete);

		final DatabaseHelper databaseHelper = new DatabaseHelper(this);
		// A missing measure, e.g. one already deleted, has no session: -1 finds no track.
		measure = databaseHelper.getMeasure(measureId);
		int sessionId = measure != null ? measure.getSessionId() : -1;


		measurePoints = databaseHelper.getTrackPoints(sessionId);

		// The same helper is passed so the delete path can use it and then close it.
		buttonDelete.setOnClickListener(new DeleteClickListener(this, this,databaseHelper));

		final MeasureDetailActivity activity = this;

		ImageButton buttonViewGraph = (ImageButton) this.findViewById(R.id.buttonViewGraph);
		buttonViewGraph.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent graphIntent = new Intent(activity, GraphActivity.class);

				// The graph screen receives the measure's id as its measureID.
				graphIntent.putExtra("measureID", measure.getId());

				startActivity(graphIntent);

			}
		});
		// A null result from getTrackPoints means there is no track to graph.
		if(measurePoints ==null) buttonViewGraph.setVisibility(View.GONE);
		if (measure != null) showStatistics();
		this.setupViews();
	}

}
