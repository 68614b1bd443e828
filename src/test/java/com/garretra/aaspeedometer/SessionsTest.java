/*
 * Drives recorded sessions end to end under Robolectric: the session list, the statistics screen,
 * export and mail, deletion, and the summary totals. record() starts the GPS service from the main
 * screen's menu, feeds two simulated fixes, stops the service and returns the new session id,
 * which most tests then open. The @Before stores unit "0" and reloads Settings2, so the screens
 * show km and km/h, and it marks external storage as mounted so exports can be written. The
 * summary test does not record anything; it inserts statistics rows directly. Dialog steps share
 * chooseFormatAndConfirm, which idles the main looper so posted work runs before the assertions.
 */
package com.garretra.aaspeedometer;

import static com.garretra.aaspeedometer.MainScreenDriver.choose;
import static com.garretra.aaspeedometer.MainScreenDriver.fix;
import static com.garretra.aaspeedometer.MainScreenDriver.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.SpeedSample;
import com.garretra.middletier.utility.TimeUtils;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SessionsTest {

	@Before
	public void kilometresAndMountedStorage() {
		// commit() writes synchronously, so the loadPreferences call that follows already reads
		// unit "0".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("unitPref", "0").commit();
		Settings2.loadPreferences();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void recordedSessionIsListedInItsMonthAndOpensWithItsTotals() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The main screen is built as AASpeedometerFreeActivity and used through its MainActivity
		// type, both here and in record().
		MainActivity main = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		int sessionId = record(main);

		choose(main, R.string.sessions);
		// getNextStartedActivity pops the intent that the menu choice started, so the list is
		// built with exactly that intent.
		Intent toList = shadowOf(main).getNextStartedActivity();
		SessionListActivity list = Robolectric.buildActivity(SessionListActivity.class, toList).setup().get();
		ListView rows = list.getListView();
		assertTrue(((LinearLayout) list.findViewById(R.id.layoutAds)).getChildAt(0) instanceof AdView);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		// The row's first text only needs to contain a hyphen, and its second shows "Untitled"
		// because no description has been saved yet.
		assertTrue(((TextView) row.findViewById(R.id.text1)).getText().toString().contains("-"));
		assertEquals("Untitled", ((TextView) row.findViewById(R.id.text2)).getText().toString());

		// A month on, and the same month a year on, hold nothing; back again, the session is there.
		list.findViewById(R.id.imageButtonNextMonth).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		list.findViewById(R.id.imageButtonPrevMonth).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		list.findViewById(R.id.imageButtonNextYear).performClick();
		// The expected year comes from the calendar at run time, so the check holds in any year.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1),
				((TextView) list.findViewById(R.id.textYear)).getText().toString());
		assertEquals(0, rows.getAdapter().getCount());

		// A fresh list is built without the month navigation above, so it is back on the current
		// month. The row view from the first list is passed only as the clicked view; position 0
		// selects the session.
		ActivityController<SessionListActivity> again = Robolectric.buildActivity(SessionListActivity.class).setup();
		again.get().getListView().performItemClick(row, 0, 0);
		Intent toStatistics = shadowOf(again.get()).getNextStartedActivity();
		// The statistics screen is opened with the session id under the "sessionID" extra; -1
		// would mean the extra is missing.
		assertEquals(sessionId, toStatistics.getIntExtra("sessionID", -1));
		ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class, toStatistics).setup();
		StatisticsActivity statistics = controller.get();
		// About 111 m between the two fixes, 20 m/s = 72 km/h at most.
		assertTrue(text(statistics, R.id.textTotalDistance), text(statistics, R.id.textTotalDistance).matches("Total distance: 0\\.11\\d* km"));
		assertTrue(text(statistics, R.id.textMaxSpeed), text(statistics, R.id.textMaxSpeed).startsWith("Max speed: 72"));
		assertTrue(text(statistics, R.id.textStopTime).startsWith("Stopped time: "));
		assertEquals("Untitled", ((EditText) statistics.findViewById(R.id.editTextDescription)).getText().toString());

		// The description is saved as the session's title, as typed, however often it is saved.
		((EditText) statistics.findViewById(R.id.editTextDescription)).setText("Bob's ride");
		// Going back is what saves the typed description. The reopened screen is built from the
		// same intent and backed out without edits, which shows that a second save keeps the
		// title.
		statistics.onBackPressed();
		StatisticsActivity reopened = Robolectric.buildActivity(StatisticsActivity.class, toStatistics).setup().get();
		reopened.onBackPressed();
		assertEquals("Bob's ride", new DatabaseHelper(app).getSession(sessionId, 0).getTitle());
	}

	@Test
	public void exportsWriteTheRecordedPointsAndTheMailCarriesTheFile() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		int sessionId = record(main);
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class,
				new Intent().putExtra("sessionID", sessionId)).setup().get();

		String gpx = export(statistics, R.id.radioGPX, ".gpx");
		// Splitting on the marker gives one more piece than there are markers: two points give
		// three pieces, so 2. This holds because the text does not end with the marker, since
		// split drops trailing empty pieces.
		assertEquals(2, gpx.split("<trkpt ").length - 1);
		// The second fix is written with lon before lat. Both points carry elevation 500.0, as the
		// next count shows.
		assertTrue(gpx, gpx.contains("<trkpt lon=\"11.0\" lat=\"48.001\"><ele>500.0</ele>"));
		assertEquals(2, gpx.split("<ele>500.0</ele>").length - 1);

		String kml = export(statistics, R.id.radioKML, ".kml");
		// KML lists "lon,lat" pairs separated by spaces, in recording order.
		assertTrue(kml, kml.contains("<coordinates>11.0,48.0 11.0,48.001 </coordinates>"));

		String[] csv = export(statistics, R.id.radioCSV, ".csv").split("\n");
		assertEquals("time,latitude,longitude,altitude (m),speed (km/h),distance (km)", csv[0]);
		// csv[0] is the header, so csv[2] is the second fix. By the header, column 1 is latitude,
		// 3 is altitude, 4 is speed and 5 is distance.
		String[] last = csv[2].split(",");
		assertEquals("48.001", last[1]);
		assertEquals(500f, Float.parseFloat(last[3]), 0.01f);
		// The second fix's 20 m/s times 3.6 gives 72 km/h; the distance of about 0.111 km falls
		// within 0.005 of 0.11.
		assertEquals(72f, Float.parseFloat(last[4]), 0.01f);
		assertEquals(0.11f, Float.parseFloat(last[5]), 0.005f);

		statistics.findViewById(R.id.buttonEmail).performClick();
		chooseFormatAndConfirm(R.id.radioCSV);
		Intent chooser = shadowOf(statistics).getNextStartedActivity();
		// The started activity is a chooser; the mail intent sits inside it under EXTRA_INTENT,
		// with the file's content URI under EXTRA_STREAM.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.garretra.speedometer.fileprovider", attachment.getAuthority());
		assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The attachment is looked up by its last path segment in the "temp" folder of the app's
		// files directory, and its contents must be the CSV.
		File sent = new File(new File(app.getFilesDir(), "temp"), attachment.getLastPathSegment());
		assertTrue(new String(Files.readAllBytes(sent.toPath())).startsWith("time,latitude"));

		// The paid edition hands the file on through its own authority.
		Settings2.appEnabled = false;
		try {
			statistics.findViewById(R.id.buttonEmail).performClick();
			chooseFormatAndConfirm(R.id.radioGPX);
			mail = shadowOf(statistics).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals("com.garretra.speedometer.pro.fileprovider", attachment.getAuthority());
		} finally {
			Settings2.appEnabled = true;
		}
	}

	@Test
	public void deletingTheTrackKeepsTheSessionDeletingTheSessionRemovesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		int sessionId = record(main);
		StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class,
				new Intent().putExtra("sessionID", sessionId)).setup().get();
		DatabaseHelper db = new DatabaseHelper(app);

		statistics.findViewById(R.id.buttonDelete).performClick();
		// The delete dialog's options come from the activity's deleteOptionsView field rather than
		// from the dialog itself.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) statistics.deleteOptionsView.findViewById(R.id.radioButtonDeleteTrackOnly)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the deletion finish before the database is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(db.getTrackPoints(sessionId));
		assertNotNull(db.getSession(sessionId, 0));
		assertNotNull(db.getStatistics(sessionId));
		// Once the track points are gone, the view-track button is hidden and the screen stays
		// open, because the session still exists.
		assertEquals(View.GONE, statistics.findViewById(R.id.buttonViewTrack).getVisibility());
		assertFalse(statistics.isFinishing());

		// With no track left, the dialog offers no options and deletes the whole session.
		statistics.findViewById(R.id.buttonDelete).performClick();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(db.getSession(sessionId, 0));
		assertNull(db.getStatistics(sessionId));
		// Deleting the whole session also closes the statistics screen.
		assertTrue(statistics.isFinishing());
	}

	@Test
	public void summaryAddsUpTheSessionsOfThisWeekMonthYearAndAllTime() {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		// One day in milliseconds, used to place sessions 40 and 400 days back.
		long day = 24 * 60 * 60 * 1000L;
		// Distances are in metres and maximum speeds in m/s: session 1 shows 1000 m as "1.0 km"
		// and 10 m/s as "Max: 36 km/h".
		storeStatistics(db, 1, now - 1000, 30 * 60 * 1000L, 1000, 10, 0);
		storeStatistics(db, 2, now - 40 * day, 60 * 60 * 1000L, 20000, 20, 0);
		storeStatistics(db, 3, now - 400 * day, 2 * 60 * 60 * 1000L, 300000, 30, 0);
		// Session 4 has type 1 and is left out of every total. Otherwise the total time would be
		// 270 min rather than 210, and the maximum would be 50 m/s, or 180 km/h, rather than 108.
		storeStatistics(db, 4, now - 2000, 60 * 60 * 1000L, 5000, 50, 1); // an acceleration test
		Calendar fortyDaysAgo = Calendar.getInstance();
		fortyDaysAgo.setTimeInMillis(now - 40 * day);
		// In the first 40 days of a year, session 2 falls in the previous year, and the year's
		// distance is then 1.0 km instead of 1000 + 20000 m = 21.0 km.
		boolean thisYear = fortyDaysAgo.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);

		SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
		// Only session 1 is recent enough for this week and this month. Session 2, at 40 days
		// back, can never fall in the current month.
		for (String period : new String[] { "ThisWeek", "ThisMonth" }) {
			assertEquals("Time: " + TimeUtils.formatDuration(30 * 60 * 1000L), text(summary, "textView" + period + "Time"));
			assertEquals("Distance: 1.0 km", text(summary, "textView" + period + "Distance"));
			assertEquals("Max: 36 km/h", text(summary, "textView" + period + "MaxSpeed"));
		}
		assertEquals(thisYear ? "Distance: 21.0 km" : "Distance: 1.0 km", text(summary, "textViewThisYearDistance"));
		// The total time is 30 + 60 + 120 = 210 minutes. The total distance is 1000 + 20000 +
		// 300000 m = 321.0 km, and the maximum is 30 m/s × 3.6 = 108 km/h.
		assertEquals("Time: " + TimeUtils.formatDuration(210 * 60 * 1000L), text(summary, "textViewTotalTime"));
		assertEquals("Distance: 321.0 km", text(summary, "textViewTotalDistance"));
		assertEquals("Max: 108 km/h", text(summary, "textViewTotalMaxSpeed"));
	}

	/**
	 * Builds a statistics row whose end time is start plus duration, and stores it under the given
	 * session id.
	 */
	private static void storeStatistics(DatabaseHelper db, int sessionId, long start, long duration, float distance,
			float maxSpeed, int type) {
		SpeedSample statistics = new SpeedSample();
		statistics.setStartTime(start);
		statistics.setEndTime(start + duration);
		statistics.setDistance(distance);
		statistics.setMaxSpeed(maxSpeed);
		statistics.setSessionType(type);
		db.insertStatistics(sessionId, statistics);
	}

	private static String text(SummaryActivity activity, String id) {
		// The view id is resolved from its name at run time, so the loop can build names such as
		// "textViewThisWeekTime".
		return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())))
				.getText().toString();
	}

	private static String export(StatisticsActivity statistics, int format, String extension) throws Exception {
		// Clearing the folder first lets the check below expect exactly one file: the one this
		// export wrote.
		for (File old : AppConfig.trackDataDir.listFiles())
			old.delete();
		statistics.findViewById(R.id.buttonExport).performClick();
		chooseFormatAndConfirm(format);
		File[] files = AppConfig.trackDataDir.listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(extension));
		// Returns the exported file's text, read with the platform default charset.
		return new String(Files.readAllBytes(files[0].toPath()));
	}

	private static void chooseFormatAndConfirm(int format) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(format)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work is posted, so the looper is idled before any file or intent
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(StatisticsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Records two fixes about 111 m apart through the main screen's menu and GPSManager. */
	static int record(MainActivity main) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted before starting, so the service can receive the
		// simulated fixes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Settings2.setSessionSave(0);
		choose(main, R.string.start);
		// The menu's start choice queues a service intent. It is popped here, and the service is
		// created and sent one start command with flags 0 and start id 1.
		ServiceController<GPSManager> service = Robolectric.buildService(GPSManager.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		GPSManager gps = service.get();
		LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		// The two fixes are 0.001 degrees of latitude apart, at 10 and then 20 m/s. Each fix is
		// followed by tick().
		shadowOf(locationManager).simulateLocation(fix(48.0, 11.0, 10f));
		tick();
		shadowOf(locationManager).simulateLocation(fix(48.001, 11.0, 20f));
		tick();
		// The session id is read from the service before stop is chosen and the service is
		// destroyed.
		int sessionId = gps.getSessionId();
		choose(main, R.string.stop);
		service.destroy();
		return sessionId;
	}



}
