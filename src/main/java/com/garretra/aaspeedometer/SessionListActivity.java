/*
 * Lists the recorded sessions of one calendar month and lets the user step between months and
 * years. The month and year fields hold the month on screen, with month counted from 1. Every
 * navigation button changes them and calls refreshSessionList. That method queries the database
 * for the month's time range, builds one list row per session and keeps the sessions list so that
 * a tapped row index maps back to its session. The interface locale is reapplied in onCreate and
 * on each configuration change, and an ad banner is added only when Settings2.appEnabled is set.
 */
package com.garretra.aaspeedometer;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.Session;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.ui.SessionAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SessionListActivity extends ListActivity {
	/**
	 * The month on screen, from 1 to 12; it is converted to Calendar's zero-based month when the
	 * range is built.
	 */
	private int month;
	private int year;
	/**
	 * Sessions of the month on screen, in the same order as the list rows, so onListItemClick can
	 * index into it directly.
	 */
	private ArrayList<Session> sessions;
	private LinearLayout dividerLayout;
	private AdView adView;

	/**
	 * Rebuilds the header, the rows and the divider for the month held in month and year; it is
	 * called on create, on every navigation click and on restart.
	 */
	private void refreshSessionList() {
		// Parses the two timestamps inside each session's date-time text to compute its duration.
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
				Locale.US);
		// The range starts at local midnight on day 1 of the month on screen.
		Calendar instance = Calendar.getInstance();
		instance.clear(Calendar.MINUTE);
		instance.clear(Calendar.SECOND);
		instance.clear(Calendar.MILLISECOND);
		instance.set(Calendar.HOUR_OF_DAY, 00);
		instance.set(Calendar.YEAR, year);
		// month is 1-based and Calendar.MONTH is 0-based, so month 12 becomes 11, and the later
		// add of one month rolls the end into January of year + 1.
		instance.set(Calendar.MONTH, month - 1);
		instance.set(Calendar.DAY_OF_MONTH, 1);
		((TextView) findViewById(R.id.textYear)).setText(year + "");

		Configuration config = getApplicationContext().getResources()
				.getConfiguration();
		// The month name uses the current configuration's locale, so it follows the language set
		// by applyLanguage.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", config.locale);
		String dateString = dateFormat.format(instance.getTime());
		((TextView) findViewById(R.id.textMonth)).setText(dateString
				.toUpperCase());

		// The query range runs from the first instant of the month to the first instant of the
		// next month.
		long startTime = instance.getTimeInMillis();
		instance.add(Calendar.MONTH, 1);
		long endTime = instance.getTimeInMillis();
		DatabaseHelper helper = new DatabaseHelper(SessionListActivity.this);
		sessions = helper.getSessionsInRange(startTime, endTime, 0);

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		for (int i = 0; i < sessions.size(); i++) {

			Session session = sessions.get(i);
			String duration = "";
			String dateTimeInfo = session.getDateTimeInfo();
			// The part before the first "-" is taken as the start time and the part after it as
			// the end time; each is trimmed and parsed with df.
			String[] divide = dateTimeInfo.split("-");
			try {
				Date endDate = df.parse(divide[1].trim());
				Date startDate = df.parse(divide[0].trim());
				// The millisecond difference divided by 1000 gives whole seconds, so 3725 seconds
				// formats as 1:02:05. If either timestamp fails to parse, duration stays empty and
				// the row shows only the date-time text.
				duration = DateUtils
						.formatElapsedTime((endDate.getTime() - startDate
								.getTime()) / 1000);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			HashMap<String, String> map = new HashMap<String, String>();
			// The "Name" text holds the date-time text and, on a second line, the duration.
			map.put("Name", session.getDateTimeInfo() + "\n" + duration);
			map.put("Title", session.getTitle());
			data.add(map);

		}

		// from and to pair up by position: "Name" fills text1 and "Title" fills text2.
		String[] from = { "Name", "Title" };
		int[] to = { R.id.text1, R.id.text2 };

		final SimpleAdapter adapter = new SessionAdapter(
				getApplicationContext(), data, R.layout.session_list_row, from,
				to);
		setListAdapter(adapter);
		dividerLayout = (LinearLayout) findViewById(R.id.listViewDivider);
		// With no sessions the divider is hidden, but because it is INVISIBLE rather than GONE it
		// still takes up its space.
		if (sessions.size() == 0) {
			dividerLayout.setVisibility(View.INVISIBLE);
		} else {
			dividerLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Makes the app's resources use the chosen language, where "-1" selects the device default.
	 * The codes "zh_TW" and "zh_CN" are mapped to the Taiwan and China locales because the
	 * one-argument Locale constructor would treat the whole code as a language with no country.
	 */
	public void applyLanguage(String language) {
		Locale locale = null;
		if (language.equalsIgnoreCase("-1")) {
			locale = Locale.getDefault();
		} else {
			locale = new Locale(language);
			if (language.equals("zh_TW")) {
				locale = Locale.TAIWAN;
			} else if (language.equals("zh_CN")) {
				locale = Locale.CHINA;
			}
		}
		Resources resource = getResources();
		DisplayMetrics dem = resource.getDisplayMetrics();
		Configuration config = resource.getConfiguration();
		config.locale = locale;
		// Changes the shared resources' configuration in place, so views inflated afterwards use
		// the new locale.
		resource.updateConfiguration(config, dem);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Puts the chosen language back after the system delivers a new configuration.
		applyLanguage(Settings2.getLanguage());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called before setContentView so that the inflated layout already uses the chosen
		// language.
		applyLanguage(Settings2.getLanguage());
		setContentView(R.layout.activity_session_list);
		Calendar instance = Calendar.getInstance();
		this.year = instance.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so adding 1 matches the 1-based month field.
		this.month = instance.get(Calendar.MONTH) + 1;
		refreshSessionList();
		ImageButton buttonNextYear = (ImageButton) findViewById(R.id.imageButtonNextYear);
		ImageButton buttonPrevYear = (ImageButton) findViewById(R.id.imageButtonPrevYear);
		ImageButton buttonNextMonth = (ImageButton) findViewById(R.id.imageButtonNextMonth);
		ImageButton buttonPrevMonth = (ImageButton) findViewById(R.id.imageButtonPrevMonth);
		buttonNextYear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The year buttons always jump to January of the new year.
				year += 1;
				month = 1;
				refreshSessionList();
			}
		});
		buttonPrevYear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				year -= 1;
				month = 1;
				refreshSessionList();
			}
		});
		buttonNextMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Month steps wrap across the year: after month 12 comes month 1 of the next year,
				// and before month 1 comes month 12 of the previous year.
				if (month < 12) {
					month += 1;
				} else {
					year += 1;
					month = 1;
				}
				refreshSessionList();
			}
		});
		buttonPrevMonth.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (month > 1) {
					month -= 1;
				} else {
					year -= 1;
					month = 12;
				}
				refreshSessionList();
			}
		});
		// When ads are off, adView stays null, and onPause and onResume check for that before
		// using it.
		if (Settings2.appEnabled) {
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(AppConfig.bannerAdUnitId);
			LinearLayout layoutAds = (LinearLayout) this.findViewById(R.id.layoutAds);
			layoutAds.addView(adView);
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			AdRequest adRequest = builder.build();
			adView.loadAd(adRequest);
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View view, int index, long id) {

		// index is the row position, which matches the order of sessions from the last refresh.
		Session session = sessions.get(index);
		int sessionID = session.getId();
		Intent intent = new Intent(getBaseContext(), StatisticsActivity.class);
		// StatisticsActivity receives the session through the "sessionID" extra.
		intent.putExtra("sessionID", sessionID);
		startActivity(intent);

	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onRestart() {
		// Reloads the list on return to the activity, so sessions changed in the meantime are
		// shown.
		refreshSessionList();
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
