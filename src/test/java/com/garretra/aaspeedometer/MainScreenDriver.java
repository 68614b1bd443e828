package com.garretra.aaspeedometer;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import com.garretra.middletier.ui.TitleBar;

/**
 * What the tests do on the main screen as a user would: pick a menu row by its name, and feed GPS
 * fixes while GPSManager's timer runs.
 */
final class MainScreenDriver {

	/** Opens the main screen's menu and clicks the row with the given name. */
	static void choose(MainActivity activity, int name) {
		((TitleBar) activity.findViewById(R.id.titleBar)).getMenuButton().performClick();
		// Each adapter item is an int array whose first entry is compared with the name resource,
		// so a row matches only on that id.
		ListView menu = activity.findViewById(R.id.listViewMenu);
		for (int row = 0; row < menu.getAdapter().getCount(); row++)
			if (((int[]) menu.getAdapter().getItem(row))[0] == name) {
				// A fresh row view is passed, with the row index given as both position and id.
				menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
				return;
			}
		// The failure names the row by its string, not its resource id.
		throw new AssertionError("no menu row " + activity.getString(name));
	}

	/**
	 * Both the wall-clock and the elapsed-realtime stamps are set to now, so the fix reads as
	 * current on either clock.
	 */
	static Location fix(double latitude, double longitude, float speed) {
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
	static void tick() throws InterruptedException {
		// Six rounds of idling and sleeping 150 ms give about 0.9 s of real time for a timer on
		// another thread to fire. The last idle runs whatever it posted during the final sleep.
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(150);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads post to the main thread, for at most 5 s, until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 25 ms, which is 5 s. This returns quietly when the condition never
		// holds, so callers assert afterwards.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
