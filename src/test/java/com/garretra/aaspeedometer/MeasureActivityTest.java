/*
 * Robolectric tests of the measuring screen, reached from the main menu. The screen waits for a
 * first GPS fix, shows instructions, times a run from standstill to a target speed or distance,
 * and beeps when the run ends. It saves the run, then lists it, shows its details and graph, and
 * deletes it. advance() moves the main looper's clock to set the times the screen measures.
 * untilShown and history wait for the screen's tick thread to post. Each created MediaPlayer's
 * shadow is caught in beep.
 */
package com.garretra.aaspeedometer;

import static com.garretra.aaspeedometer.MainScreenDriver.await;
import static com.garretra.aaspeedometer.MainScreenDriver.choose;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.LocationFix2;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.TripSummary;
import com.garretra.aaspeedometer.ui.TestGraphView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;

// The test's clock drives the times the screen measures.
@Config(instrumentedPackages = "com.garretra.aaspeedometer.MeasureActivity")
@RunWith(RobolectricTestRunner.class)
public class MeasureActivityTest {
	private Application app;
	private LocationManager locationManager;
	private MeasureActivity activity;
	/**
	 * The shadow of the last MediaPlayer created, set by the create listener registered in setUp.
	 */
	private ShadowMediaPlayer beep;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Registers the raw sound as 500 ms long with no preparation delay, so the shadow player
		// can load and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName()
				+ "/" + R.raw.third_variation), new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = shadow);
	}

	private void startWithMethod(int startTestMethod) {
		// The method is committed and Settings2 is reloaded before the main screen opens. The
		// measure screen is then built from the intent that the menu pick started.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("startTestMethod", startTestMethod).commit();
		Settings2.loadPreferences();
		// the route: the main screen's menu entry
		MainActivity main = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		choose(main, R.string.measureLabel);
		Intent intent = shadowOf(main).getNextStartedActivity();
		activity = Robolectric.buildActivity(MeasureActivity.class, intent).setup().get();
	}

	/**
	 * Unlike MainScreenDriver.fix, this fix carries only position, speed and wall-clock time.
	 */
	private void locate(double lat, double lon, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
	}

	/** Does the step, then lets the tick thread post until the screen shows a new speed or distance. */
	private void untilShown(Runnable step) throws InterruptedException {
		String before = text(R.id.textViewSpeed);
		step.run();
		await(() -> !before.equals(text(R.id.textViewSpeed)));
	}

	private void advance(long millis) {
		// Moves Robolectric's looper clock forward by millis and runs everything due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ListView history() throws InterruptedException {
		ListView list = activity.findViewById(R.id.listViewHistory);
		// The history fills from another thread, so this waits up to 5 s for a first row.
		await(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	@Test
	public void speedTestEndsAtTheTargetIsSavedListedShownGraphedAndDeleted() throws Exception {
		startWithMethod(0);
		locate(50.0, 8.0, 0);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// the fix ends the GPS wait and brings the instructions, with "don't show again"
		AlertDialog instructions = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(instructions.isShowing());
		assertTrue(instructions.findViewById(R.id.checkBoxDoNotShowAgain) != null);
		instructions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// a target that is no number is asked for again
		EditText target = activity.findViewById(R.id.editTextSpeed);
		String typed = target.getText().toString();
		// "." is not a number: a toast asks for the speed again and start stays enabled. The typed
		// default is then restored.
		target.setText(".");
		activity.findViewById(R.id.buttonStart).performClick();
		assertEquals(activity.getString(R.string.enterSpeed), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.buttonStart).isEnabled());
		target.setText(typed);

		// 60 mph (the default target, in the default unit) from standstill
		untilShown(() -> activity.findViewById(R.id.buttonStart).performClick());
		advance(2000);
		// 2 s after start the car is at 15 m/s, about 33.55 mph. That is below 60 mph, which is 60
		// × 0.44704 ≈ 26.82 m/s, so the run goes on and cancel is shown.
		untilShown(() -> locate(50.0002, 8.0002, 15));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonCancel).getVisibility());
		advance(2500);
		// 2.5 s later 30 m/s (67.11 mph) passes the target. 2.0 + 2.5 s gives the shown and saved
		// time of 4.5, and the beep starts.
		untilShown(() -> locate(50.0006, 8.0006, 30));
		assertEquals("4.5", text(R.id.textViewTime1).trim());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonStart).getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());

		ListView list = history();
		assertEquals(1, list.getAdapter().getCount());
		DatabaseHelper db = new DatabaseHelper(app);
		TripSummary saved = db.getMeasures().get(0);
		assertEquals(4.5f, saved.getTotalTime(), 0.001f);
		assertEquals("0 - 60.0 mph Time", saved.getName());
		assertNotNull(db.getSession(saved.getSessionId(), 1));
		ArrayList<LocationFix2> track = db.getTrackPoints(saved.getSessionId());
		// Three points, one per fix fed in this test: 0, 15 and 30 m/s.
		assertEquals(3, track.size());

		activity.finish();
		// Finishing the screen removes every location listener.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		shadowOf(list).performItemClick(0);
		Intent detailIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeasureDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		MeasureDetailActivity detail = Robolectric.buildActivity(MeasureDetailActivity.class, detailIntent).setup().get();
		ListView stats = detail.findViewById(R.id.listViewStatistics);
		String[] lines = new String[stats.getAdapter().getCount()];
		for (int i = 0; i < lines.length; i++)
			lines[i] = ((TextView) stats.getAdapter().getView(i, null, stats).findViewById(R.id.textViewItem)).getText().toString();
		assertEquals("Test: 0 - 60.0 mph Time", lines[0]);
		assertTrue(lines[1].startsWith("Date: "));
		assertEquals("Total time: 4.5 s", lines[2]);
		assertEquals("Max speed: 67.11 mph", lines[3]);
		// 67.11 mph is the 30 m/s fix. 33.55 mph is half of it, the same as the 15 m/s fix.
		assertEquals("Average speed: 33.55 mph", lines[4]);
		assertTrue(lines[5].matches("Distance: 0\\.0[0-9] mi"));

		detail.findViewById(R.id.buttonViewGraph).performClick();
		Intent graphIntent = shadowOf(detail).getNextStartedActivity();
		GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, graphIntent).setup().get();
		java.lang.reflect.Field speeds = TestGraphView.class.getDeclaredField("speeds");
		speeds.setAccessible(true);
		// The graph's private speeds array, read by reflection, holds the three fixes in mph: 0,
		// 15 and 30 m/s.
		assertArrayEquals(new float[] { 0f, 33.55f, 67.11f }, (float[]) speeds.get(graph.findViewById(R.id.graphView)), 0.01f);

		detail.findViewById(R.id.buttonDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
		assertNull(db.getMeasure(saved.getId()));
		// Confirming the delete removes the measure and its track points. getTrackPoints then
		// returns null.
		assertNull(db.getTrackPoints(saved.getSessionId()));
		// the deleted measure opened again shows nothing to graph
		detail = Robolectric.buildActivity(MeasureDetailActivity.class, detailIntent).setup().get();
		// The detail screen rebuilt from the old intent finds no points and hides the graph
		// button.
		assertEquals(View.GONE, detail.findViewById(R.id.buttonViewGraph).getVisibility());
	}

	@Test
	public void motionStartedDistanceTestEndsAtTheDistance() throws Exception {
		startWithMethod(1);
		locate(50.0, 8.0, 0);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		ShadowDialog.getLatestDialog().dismiss();
		((RadioButton) activity.findViewById(R.id.radioDistance)).setChecked(true);
		((EditText) activity.findViewById(R.id.editTextDistance)).setText("0.1");

		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must exist before start is clicked so the screen can listen to it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity.findViewById(R.id.buttonStart).performClick();
		// nothing is timed before the phone moves
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout0To60).getVisibility());
		untilShown(() -> {
			// The first reading has magnitude 9.8. The second has √(1 + 1 + 11.3²) ≈ 11.39.
			shake(sensors, 0, 0, 9.8f);
			shake(sensors, 1, 1, 11.3f);
		});
		advance(5000);
		untilShown(() -> locate(50.001, 8.0, 20));
		// In distance mode the speed field shows the distance covered.
		assertEquals(" 0.06 mi", text(R.id.textViewSpeed));
		advance(5000);
		// 5 s later the fix is 0.002° north of the start, about 222 m. That is past 0.1 mi (about
		// 161 m), so the run ends at 5 + 5 = 10 s.
		untilShown(() -> locate(50.002, 8.0, 20));
		assertEquals("10.0", text(R.id.textViewTime1).trim());
		assertTrue(((Button) activity.findViewById(R.id.buttonStart)).isEnabled());

		history();
		TripSummary saved = new DatabaseHelper(app).getMeasures().get(0);
		assertEquals("0 - 0.1 mi Time", saved.getName());
		assertEquals(10f, saved.getTotalTime(), 0.001f);
	}

	private void shake(SensorManager sensors, float x, float y, float z) {
		SensorEvent event = SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { x, y, z }).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
	}

	@Test
	public void withGpsOffNoFixIsAwaited() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startWithMethod(0);
		// With GPS off the screen only shows a toast. No fix is awaited and no instructions dialog
		// appears.
		assertEquals(activity.getString(R.string.GPSUnAvailable), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		activity.finish();
		assertTrue(activity.isFinishing());
	}
}
