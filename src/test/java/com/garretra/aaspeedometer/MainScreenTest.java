/*
 * Robolectric tests that drive the launcher alert, the main screen and the GPSManager recording
 * service as a user would, then check the dial, the notification, the database and the spoken
 * alerts. Menu picks and GPS fixes come from MainScreenDriver. Its tick and await pump the main
 * looper while the service's timer thread posts to it. A test that builds GPSManager keeps the
 * controller in the service field, so the @After method destroys it and the next test does not
 * inherit its static state. Preferences are written before the screen or service is built.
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
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.SpeedSample;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.aaspeedometer.ui.SpeedometerView;
import com.garretra.middletier.ui.TitleBar;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** GPSManager keeps its state in static fields, so each test ends its service. */
	private ServiceController<GPSManager> service;

	@After
	public void endService() {
		// Tests that never build GPSManager leave the field null, so there is nothing to destroy.
		if (service != null)
			service.destroy();
	}

	@Test
	public void launcherShowsItsAlertAndOkClosesIt() {
		// The launcher shows its AlertDialog during setup(), so getLatestDialog already returns
		// it.
		EULAActivity activity = Robolectric.buildActivity(EULAActivity.class).setup().get();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's follow-up work is posted to the main looper, so it is run before finishing
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// OK only closes the launcher and opens no other screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void freeEditionShowsTheStandardDialAndTheBanner() {
		MainActivity activity = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		FrameLayout layout = activity.findViewById(R.id.layoutSpeedometer);
		assertTrue(layout.getChildAt(0) instanceof SpeedometerView);
		ViewGroup titleBar = activity.findViewById(R.id.titleBar);
		// A non-zero width shows that setup() laid the title bar out. Its first child must then
		// span that full width.
		assertTrue(titleBar.getWidth() > 0);
		assertEquals(titleBar.getWidth(), titleBar.getChildAt(0).getWidth());
		assertTrue(((LinearLayout) activity.findViewById(R.id.layoutAds)).getChildAt(0) instanceof AdView);
		// The main window keeps the screen on.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// a menu row holds one icon and one name
		((TitleBar) titleBar).getMenuButton().performClick();
		ListView menu = activity.findViewById(R.id.listViewMenu);
		assertEquals(2, ((ViewGroup) menu.getAdapter().getView(0, null, menu)).getChildCount());
	}

	@Test
	public void autoStartStartsRecordingOnOpen() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Settings2.setAutoStartGps(true);
		// No menu click happens here: with the permission granted and auto start on, setup() alone
		// has to start GPSManager.
		Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup();
		assertEquals(GPSManager.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void recordingMovesTheDialAndSavesTheSession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Settings2.setSessionSave(0);
		MainActivity activity = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();

		choose(activity, R.string.start);
		// Robolectric only records the started service, so the test builds GPSManager itself from
		// that same intent. startCommand passes flags 0 and start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GPSManager.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(GPSManager.class, started).create().startCommand(0, 1);
		GPSManager gps = service.get();
		// The foreground notification's tap intent must reopen the free edition.
		PendingIntent open = shadowOf(gps).getLastForegroundNotification().contentIntent;
		assertEquals(AASpeedometerFreeActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());

		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The first fix is at 10 m/s. The await waits, for at most 5 s, until the service reports
		// a start time other than -1.
		shadowOf(locationManager).simulateLocation(fix(48.0, 11.0, 10f));
		// the move comes within the session's first second
		MainScreenDriver.await(() -> gps.getStartTime() != -1);
		// This fix is 0.001° of latitude further north, about 111 m, at 20 m/s. tick() then lets
		// the timer run about 0.9 s.
		shadowOf(locationManager).simulateLocation(fix(48.001, 11.0, 20f));
		tick();

		SpeedometerView dial = (SpeedometerView) ((FrameLayout) activity.findViewById(R.id.layoutSpeedometer)).getChildAt(0);
		// The dial is drawn into an off-screen 480×800 bitmap. Its private speedValue is then read
		// by reflection and compared with 20 m/s in the preferred unit, within 0.01.
		dial.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		Field speedField = SpeedometerView.class.getDeclaredField("speedValue");
		speedField.setAccessible(true);
		assertEquals(UnitConversions.speedInPreferredUnit(20f).getValue(), ((StatusInfo) speedField.get(dial)).getValue(), 0.01f);

		choose(activity, R.string.pause);
		assertTrue(gps.isPaused());
		choose(activity, R.string.resume);
		assertFalse(gps.isPaused());

		// The id is read before stop, because stopping ends the service that holds it.
		int sessionId = gps.getSessionId();
		choose(activity, R.string.stop);
		assertEquals(GPSManager.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		DatabaseHelper db = new DatabaseHelper(app);
		// There is one track point per fed fix. The maximum is the 20 m/s of the second fix.
		assertEquals(2, db.getTrackPoints(sessionId).size());
		SpeedSample statistics = db.getStatistics(sessionId);
		assertEquals(20f, statistics.getMaxSpeed(), 0.01f);
		// 0.001° of latitude × about 111,000 m per degree ≈ 111 m, checked to within 1 m.
		assertEquals(111f, statistics.getDistance(), 1f);
		// the overall average speed of a move in the session's first second
		assertTrue(Float.isFinite(statistics.getOverallAvgSpeed()));
		// The session row is read back with the second argument 0.
		assertNotNull(db.getSession(sessionId, 0));
	}

	@Test
	public void recordingWaitsForTheLocationPermissionAndTheGps() {
		// No permission is granted here, so start must first ask for fine location and start
		// nothing.
		Application app = RuntimeEnvironment.getApplication();
		MainActivity activity = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		choose(activity, R.string.start);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(app).grantPermissions(request.requestedPermissions);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With the permission granted but the GPS provider off, the grant result must open the
		// location source settings instead of recording.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		int[] granted = { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED };
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedService());

		// Once the provider is on, the same grant result starts GPSManager.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		assertEquals(GPSManager.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/** Starts the recording service with these settings and feeds it a first fix at 10 m/s. */
	private LocationManager recordAt10WithSettings(SharedPreferences.Editor settings) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		settings.commit();
		Settings2.loadPreferences();
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		service = Robolectric.buildService(GPSManager.class).create().startCommand(0, 1);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(fix(48.0, 11.0, 10f));
		tick();
		return locationManager;
	}

	@Test
	public void speedLimitsColourTheSpeedAndAlertOnReachingThem() throws Exception {
		// Limit 1 is at 15 and coloured red. Limit 2 is at 25 and coloured blue. The ringtone
		// preference is set to Integer.MAX_VALUE.
		LocationManager locationManager = recordAt10WithSettings(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("unitPref", "3")
				.putBoolean("speedLimit1OnOffPref", true).putString("speedLimit1Pref", "15")
				.putInt("speedLimit1ColorPref", Color.RED).putInt("speedLimit1RingTonePref", Integer.MAX_VALUE)
				.putBoolean("speedLimit2OnOffPref", true).putString("speedLimit2Pref", "25")
				.putInt("speedLimit2ColorPref", Color.BLUE));
		// the speech engine tells that it is ready
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The listener stored by the shadow engine is called with SUCCESS by hand, so alerts from
		// here on can be spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// At 10 the speed is below both limits and keeps the normal dial text colour.
		assertEquals(Settings2.getSpeedometerTextColor(), service.get().getSpeedValue().getColor());
		shadowOf(locationManager).simulateLocation(fix(48.0, 11.0, 15f));
		tick();
		// A speed of exactly 15 counts as reaching limit 1. It turns the speed red and speaks
		// "15".
		assertEquals(Color.RED, service.get().getSpeedValue().getColor());
		assertEquals("15", shadowOf(tts).getLastSpokenText());
		shadowOf(locationManager).simulateLocation(fix(48.0, 11.0, 30f));
		tick();
		// At 30, above limit 2, the colour of the higher limit wins.
		assertEquals(Color.BLUE, service.get().getSpeedValue().getColor());
	}

	@Test
	public void speedAndDistanceAreAnnouncedAfterTheCurrentSpeechWithoutHoldingUpTheScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		recordAt10WithSettings(PreferenceManager.getDefaultSharedPreferences(app).edit().putString("unitPref", "0")
				.putBoolean("speechSpeedPref", true).putString("speechSpeedFreqPref", "300")
				.putBoolean("speechDistancePref", true).putString("speechDistanceFreqPref", "300"));
		// the engine is ready and still speaking when the announcement is due
		boolean[] speaking = { true };
		// The service's private tts is replaced by an engine whose isSpeaking() follows
		// speaking[0]. The test can then hold the engine busy and release it.
		TextToSpeech tts = new TextToSpeech(app, null) {
			@Override
			public boolean isSpeaking() {
				return speaking[0];
			}
		};
		Field ttsField = GPSManager.class.getDeclaredField("tts");
		ttsField.setAccessible(true);
		ttsField.set(service.get(), tts);
		// onInit is called directly on the service, because this engine was swapped in after
		// creation.
		service.get().onInit(TextToSpeech.SUCCESS);
		Field handlerField = GPSManager.class.getDeclaredField("messageHandler");
		handlerField.setAccessible(true);
		long before = System.nanoTime();
		((android.os.Handler) handlerField.get(null)).sendEmptyMessage(3);
		((android.os.Handler) handlerField.get(null)).sendEmptyMessage(5);
		shadowOf(Looper.getMainLooper()).idle();
		// The whole idle must finish in under 1 s (1,000,000,000 ns). The handler must not block
		// while the engine is busy, and nothing is spoken yet.
		assertTrue(System.nanoTime() - before < 1000_000_000L);
		assertNull(shadowOf(tts).getLastSpokenText());

		speaking[0] = false;
		// Once the engine is free, advancing the looper clock 5 s lets the held announcements run.
		// "36" is the 10 m/s fix × 3.6. "Distance 0" comes because only one fix was fed.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertEquals(java.util.Arrays.asList("Speed ", "36", "Distance 0"), shadowOf(tts).getSpokenTextList());
	}



}
