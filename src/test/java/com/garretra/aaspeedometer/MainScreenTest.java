package com.garretra.aaspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launcherShowsItsAlertAndOkClosesIt() {
		EULAActivity activity = Robolectric.buildActivity(EULAActivity.class).setup().get();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void freeEditionShowsTheStandardDialAndTheBanner() {
		MainActivity activity = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		FrameLayout layout = activity.findViewById(R.id.layoutSpeedometer);
		assertTrue(layout.getChildAt(0) instanceof SpeedometerView);
		assertTrue(((android.widget.LinearLayout) activity.findViewById(R.id.layoutAds)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void recordingMovesTheDialAndSavesTheSession() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Settings2.setSessionSave(0);
		MainActivity activity = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();

		chooseFromMenu(activity, 0); // Start
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GPSManager.class.getName(), started.getComponent().getClassName());
		GPSManager gps = Robolectric.buildService(GPSManager.class, started).create().startCommand(0, 1).get();
		assertTrue(GPSManager.isRunning());

		LocationManager locationManager = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(fix(48.0, 11.0, 10f));
		tick();
		shadowOf(locationManager).simulateLocation(fix(48.001, 11.0, 20f));
		tick();

		SpeedometerView dial = (SpeedometerView) ((FrameLayout) activity.findViewById(R.id.layoutSpeedometer)).getChildAt(0);
		dial.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
		Field speedField = SpeedometerView.class.getDeclaredField("speedValue");
		speedField.setAccessible(true);
		assertEquals(UnitConversions.speedInPreferredUnit(20f).getAverage(), ((StatusInfo) speedField.get(dial)).getAverage(), 0.01f);

		int sessionId = gps.getSessionId();
		chooseFromMenu(activity, 0); // Stop
		assertEquals(GPSManager.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		DatabaseHelper db = new DatabaseHelper(app);
		assertEquals(2, db.getTrackPoints(sessionId).size());
		SpeedSample statistics = db.getStatistics(sessionId);
		assertEquals(20f, statistics.getMaxSpeed(), 0.01f);
		assertEquals(111f, statistics.getAccuracy(), 1f);
		assertNotNull(db.getSession(sessionId, 0));
	}

	private static void chooseFromMenu(MainActivity activity, int row) {
		((TitleBar) activity.findViewById(R.id.titleBar)).getMenuButton().performClick();
		ListView menu = activity.findViewById(R.id.listViewMenu);
		menu.measure(0, 0);
		menu.layout(0, 0, 400, 400);
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
	}

	private static Location fix(double latitude, double longitude, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setAltitude(500);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** Lets GPSManager's timer run a few times and handles what it posted. */
	private static void tick() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(150);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
