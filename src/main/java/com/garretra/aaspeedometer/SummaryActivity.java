/*
 * Shows total riding time, distance and top speed for the current week, month and year, and across
 * all time. onCreate computes each period as a range from its first instant to the first instant
 * of the next period. It reads every stored statistics record of session type 0 once and adds each
 * record into every period whose range holds its start time. Totals are converted to the preferred
 * units only when they are written to the text views.
 */
package com.garretra.aaspeedometer;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.SpeedSample;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.middletier.utility.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class SummaryActivity extends AAActivity {
	/**
	 * Label strings from resources, placed in front of each figure.
	 */
	private String timeLabel;
	private String distanceLabel;
	private String maxSpeedLabel;

	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		Resources resources = this.getResources();
		timeLabel = resources.getString(R.string.timeLabel2);
		distanceLabel = resources.getString(R.string.distanceLabel2);
		maxSpeedLabel = resources.getString(R.string.maxSpeedLabel3);

		// current week range
		Calendar calendar_this_week_start = Calendar.getInstance();
		// The week starts at local midnight on the locale's first day of the week, so it begins on
		// Sunday or Monday depending on the device locale.
		calendar_this_week_start.set(Calendar.HOUR_OF_DAY, 0);
		calendar_this_week_start.clear(Calendar.MINUTE);
		calendar_this_week_start.clear(Calendar.SECOND);
		calendar_this_week_start.clear(Calendar.MILLISECOND);
		calendar_this_week_start.set(Calendar.DAY_OF_WEEK,
				calendar_this_week_start.getFirstDayOfWeek());
		long weekstart = calendar_this_week_start.getTimeInMillis();
		String dateStr = TimeUtils.formatDate(weekstart);

		// Adding one week gives the exclusive end of the range.
		calendar_this_week_start.add(Calendar.WEEK_OF_YEAR, 1);
		long weekend = calendar_this_week_start.getTimeInMillis();
		dateStr = TimeUtils.formatDate(weekend);

		// current month range
		Calendar calendar_this_month_start = Calendar.getInstance();
		calendar_this_month_start.set(Calendar.HOUR_OF_DAY, 0);
		calendar_this_month_start.clear(Calendar.MINUTE);
		calendar_this_month_start.clear(Calendar.SECOND);
		calendar_this_month_start.clear(Calendar.MILLISECOND);
		// The month range runs from midnight on day 1 to midnight on day 1 of the next month.
		calendar_this_month_start.set(Calendar.DAY_OF_MONTH, 1);
		long monthStart = calendar_this_month_start.getTimeInMillis();
		dateStr = TimeUtils.formatDate(monthStart);

		calendar_this_month_start.add(Calendar.MONTH, 1);
		long monthEnd = calendar_this_month_start.getTimeInMillis();
		dateStr = TimeUtils.formatDate(monthEnd);

		// current year range
		Calendar calendar_this_year_start = Calendar.getInstance();
		calendar_this_year_start.set(Calendar.HOUR_OF_DAY, 0);
		calendar_this_year_start.clear(Calendar.MINUTE);
		calendar_this_year_start.clear(Calendar.SECOND);
		calendar_this_year_start.clear(Calendar.MILLISECOND);
		// The year range runs from midnight on day 1 of the year to the same point one year later.
		calendar_this_year_start.set(Calendar.DAY_OF_YEAR, 1);
		long yearStart = calendar_this_year_start.getTimeInMillis();
		dateStr = TimeUtils.formatDate(yearStart);

		calendar_this_year_start.add(Calendar.YEAR, 1);
		long yearEnd = calendar_this_year_start.getTimeInMillis();
		dateStr = TimeUtils.formatDate(yearEnd);

		DatabaseHelper helper = new DatabaseHelper(this);
		// One query supplies every period, and the loop below does the filtering.
		ArrayList<SpeedSample> statistics = helper.getStatisticsBySessionType(0);

		TextView textViewThisWeekTime = (TextView) findViewById(R.id.textViewThisWeekTime);
		TextView textViewThisWeekDistance = (TextView) findViewById(R.id.textViewThisWeekDistance);
		TextView textViewThisWeekMaxSpeed = (TextView) findViewById(R.id.textViewThisWeekMaxSpeed);

		TextView textViewThisMonthTime = (TextView) findViewById(R.id.textViewThisMonthTime);
		TextView textViewThisMonthDistance = (TextView) findViewById(R.id.textViewThisMonthDistance);
		TextView textViewThisMonthMaxSpeed = (TextView) findViewById(R.id.textViewThisMonthMaxSpeed);

		TextView textViewThisYearTime = (TextView) findViewById(R.id.textViewThisYearTime);
		TextView textViewThisYearDistance = (TextView) findViewById(R.id.textViewThisYearDistance);
		TextView textViewThisYearMaxSpeed = (TextView) findViewById(R.id.textViewThisYearMaxSpeed);

		TextView textViewTotalTime = (TextView) findViewById(R.id.textViewTotalTime);
		TextView textViewTotalDistance = (TextView) findViewById(R.id.textViewTotalDistance);
		TextView textViewTotalMaxSpeed = (TextView) findViewById(R.id.textViewTotalMaxSpeed);

		// Each total starts at zero, so a period with no records shows zero time, distance and
		// speed.
		float weekMaxSpeed = 0;
		long weekTotalTimeMillis = 0;
		float weekTotalDistance = 0;

		float monthMaxSpeed = 0;
		long monthTotalTimeMillis = 0;
		float monthTotalDistance = 0;

		float yearMaxSpeed = 0;
		long yearTotalTimeMillis = 0;
		float yearTotalDistance = 0;

		long totalTimeMillis = 0;
		float totalDistance = 0;
		float totalMaxSpeed = 0;
		for (int i = 0; i < statistics.size(); i++) {
			SpeedSample speedSample = statistics.get(i);
			long beginTime = speedSample.getStartTime();
			// Ranges are half-open, so a record starting exactly at weekend belongs to the next
			// week, not this one. A record is placed only by its start time, so a session that
			// starts just before midnight at the end of a month is counted whole in that month.
			if (beginTime >= weekstart && beginTime < weekend) {
				// Start and end times, like the range bounds, are in milliseconds, which is what
				// formatDuration takes.
				weekTotalTimeMillis += (speedSample.getEndTime() - beginTime);
				weekTotalDistance += speedSample.getDistance();
				weekMaxSpeed = Math.max(speedSample.getMaxSpeed(), weekMaxSpeed);
			}
			if (beginTime >= monthStart && beginTime < monthEnd) {
				// The same additions as for the week, tested against the month range.
				monthTotalTimeMillis += (speedSample.getEndTime() - beginTime);
				monthTotalDistance += speedSample.getDistance();
				monthMaxSpeed = Math.max(speedSample.getMaxSpeed(), monthMaxSpeed);
			}

			if (beginTime >= yearStart && beginTime < yearEnd) {
				yearTotalTimeMillis += (speedSample.getEndTime() - beginTime);
				yearTotalDistance += speedSample.getDistance();
				yearMaxSpeed = Math.max(speedSample.getMaxSpeed(), yearMaxSpeed);
			}

			// All-time totals take every record without a range check.
			totalTimeMillis += (speedSample.getEndTime() - beginTime);
			totalDistance += speedSample.getDistance();
			totalMaxSpeed = Math.max(speedSample.getMaxSpeed(), totalMaxSpeed);
		}

		// formatDuration receives the summed milliseconds directly.
		textViewThisWeekTime.setText(timeLabel + ": "
				+ TimeUtils.formatDuration(weekTotalTimeMillis));

		// distanceInPreferredUnit returns the converted value together with its unit label, and
		// both are used in the text.
		StatusInfo statusInfo = UnitConversions.distanceInPreferredUnit(weekTotalDistance);
		textViewThisWeekDistance.setText(distanceLabel + ": "
				+ TimeUtils.formatDouble(statusInfo.getValue()) + " "
				+ statusInfo.getLabel());

		statusInfo = UnitConversions.speedInPreferredUnit(weekMaxSpeed);
		// The top speed is shown with its decimals truncated to three places rather than rounded.
		textViewThisWeekMaxSpeed.setText(maxSpeedLabel + ": "
				+ TimeUtils.truncateDecimal(statusInfo.getValue(), 3)
				+ " " + statusInfo.getLabel());

		textViewThisMonthTime.setText(timeLabel + ": "
				+ TimeUtils.formatDuration(monthTotalTimeMillis));

		statusInfo = UnitConversions.distanceInPreferredUnit(monthTotalDistance);
		textViewThisMonthDistance.setText(distanceLabel + ": "
				+ TimeUtils.formatDouble(statusInfo.getValue()) + " "
				+ statusInfo.getLabel());

		statusInfo = UnitConversions.speedInPreferredUnit(monthMaxSpeed);
		textViewThisMonthMaxSpeed.setText(maxSpeedLabel + ": "
				+ TimeUtils.truncateDecimal(statusInfo.getValue(), 3)
				+ " " + statusInfo.getLabel());

		textViewThisYearTime.setText(timeLabel + ": "
				+ TimeUtils.formatDuration(yearTotalTimeMillis));

		statusInfo = UnitConversions.distanceInPreferredUnit(yearTotalDistance);
		textViewThisYearDistance.setText(distanceLabel + ": "
				+ TimeUtils.formatDouble(statusInfo.getValue()) + " "
				+ statusInfo.getLabel());

		statusInfo = UnitConversions.speedInPreferredUnit(yearMaxSpeed);
		textViewThisYearMaxSpeed.setText(maxSpeedLabel + ": "
				+ TimeUtils.truncateDecimal(statusInfo.getValue(), 3) + " "
				+ statusInfo.getLabel());

		textViewTotalTime.setText(timeLabel + ": "
				+ TimeUtils.formatDuration(totalTimeMillis));

		statusInfo = UnitConversions.distanceInPreferredUnit(totalDistance);
		textViewTotalDistance.setText(distanceLabel + ": "
				+ TimeUtils.formatDouble(statusInfo.getValue()) + " "
				+ statusInfo.getLabel());

		statusInfo = UnitConversions.speedInPreferredUnit(totalMaxSpeed);
		textViewTotalMaxSpeed.setText(maxSpeedLabel + ": "
				+ TimeUtils.truncateDecimal(statusInfo.getValue(), 3)
				+ " " + statusInfo.getLabel());
		
		// Called last, after every text view is filled.
		setupViews();
	}
}
