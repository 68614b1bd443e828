/*
 * Robolectric tests, with native graphics, of saving the current position from a menu screen. They
 * cover listing it, marking it on a map, opening navigation, finding it again on a live map
 * overlay, and deleting it. Other cases are a screen rotation, a running GPSManager, and the GPS
 * turned off. The StreetGeocoder shadow gives every position the same address. Each fix is
 * followed by a short sleep and a looper idle, so the loading dialog's poll and the location
 * thread can post to the UI. The find screen runs a thread named FindLocationThread, which
 * tearDown ends by finishing the screen.
 */
package com.garretra.aaspeedometer;

import static com.garretra.aaspeedometer.MainScreenDriver.await;
import static com.garretra.aaspeedometer.MainScreenDriver.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.LocationFix;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.ui.FindLocationMapOverlayView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Native graphics makes draw() write real pixels into Bitmaps, which the find test reads back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SavedPlacesTest.StreetGeocoder.class)
@RunWith(RobolectricTestRunner.class)
public class SavedPlacesTest {
	/** The geocoder answers every position with one street. */
	@Implements(Geocoder.class)
	public static class StreetGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			address.setAddressLine(0, "1 Main Street");
			return Collections.singletonList(address);
		}
	}

	private Application app;
	private LocationManager locationManager;
	/**
	 * Kept in a field so tearDown finishes it even when an assertion fails halfway.
	 */
	private FindLocationActivity find;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	@After
	public void tearDown() {
		if (find != null)
			find.finish(); // ends its location thread
	}

	private void fix(double lat, double lon) throws InterruptedException {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(location);
		// Sleeps 250 ms and then idles the main looper after each fix.
		tick(250);
	}

	/** Time for the loading dialog's poll and the location thread to post to the UI. */
	private static void tick(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the save screen through the main menu's entry and the intent that entry started.
	 */
	private SaveLocationActivity openFromMainMenu() {
		MainActivity main = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		choose(main, R.string.saveLocationLabel);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SaveLocationActivity.class, intent).setup().get();
	}

	private SavedLocationDetailActivity openDetail(Intent intent) {
		SavedLocationDetailActivity detail = Robolectric.buildActivity(SavedLocationDetailActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle(); // the map is handed over
		// Requires that the detail screen showed a dialog. If it showed none, getLatestDialog()
		// returns null and this throws.
		ShadowDialog.getLatestDialog().dismiss(); // the instructions
		return detail;
	}

	private static GoogleMap mapOf(androidx.fragment.app.FragmentActivity activity) {
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		shadowOf(Looper.getMainLooper()).idle();
		return map[0];
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot and time make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String texts(View view) {
		// Collects the text of every TextView under the view depth-first, each followed by a
		// newline. The info window gives the four lines checked below.
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder all = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all.append(texts(((ViewGroup) view).getChildAt(i)));
		return all.toString();
	}

	@Test
	public void savedPlaceIsListedShownNavigatedToAndDeleted() throws Exception {
		SaveLocationActivity save = openFromMainMenu();
		save.findViewById(R.id.buttonSaveLocation).performClick();
		// While the save waits for a fix, the button stays disabled.
		assertFalse(save.findViewById(R.id.buttonSaveLocation).isEnabled()); // waiting for the GPS
		fix(48.8583701, 2.2944813);
		assertEquals("Location saved", ShadowToast.getTextOfLatestToast());
		// After saving, the screen stops listening for locations.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		ArrayList<LocationFix> places = new DatabaseHelper(app).getLocations();
		assertEquals(1, places.size());
		assertEquals(48.8583701, places.get(0).getLatitude(), 0);
		assertEquals("1 Main Street", places.get(0).getAddress());
		ListView list = save.findViewById(R.id.listViewHistory);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1 Main Street", ((TextView) row.findViewById(R.id.text2)).getText().toString());

		shadowOf(list).performItemClick(0);
		Intent detailIntent = shadowOf(save).getNextStartedActivity();
		assertEquals(SavedLocationDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		SavedLocationDetailActivity detail = openDetail(detailIntent);

		// the marker sits at the centre of the map; a tap on it opens its info window
		View mapView = detail.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		Point marker = mapOf(detail).getProjection().toScreenLocation(new LatLng(48.8583701, 2.2944813));
		// The saved place is drawn at the map's horizontal centre.
		assertEquals(mapView.getWidth() / 2, marker.x);
		tap(mapView, marker.x, marker.y);
		assertEquals("Saved location\nLatitude: 48.8583701\nLongitude: 2.2944813\n1 Main Street\n", texts(mapView));

		detail.findViewById(R.id.buttonNavigation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonBike).performClick();
		Intent navigation = shadowOf(detail).getNextStartedActivity();
		// The bike button builds a navigation URI with the saved coordinates and mode b.
		assertEquals("google.navigation:q=48.8583701,2.2944813&mode=b", navigation.getDataString());
		// with no navigation app installed
		shadowOf(app).checkActivities(true);
		detail.findViewById(R.id.buttonNavigation).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonCar).performClick();
		assertEquals("No navigation app is installed", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.buttonDelete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.isFinishing());
		assertTrue(new DatabaseHelper(app).getLocations().isEmpty());
	}

	@Test
	public void findingThePlaceKeepsBothPositionsInViewAsTheUserMoves() throws Exception {
		DatabaseHelper db = new DatabaseHelper(app);
		LocationFix place = new LocationFix();
		// The place is stored directly in the database, and its id is passed to the detail screen
		// as an int extra.
		place.setId(db.nextLocationId());
		place.setLatitude(48.0);
		place.setLongitude(8.0);
		place.setTime(System.currentTimeMillis());
		db.insertLocation(place);
		SavedLocationDetailActivity detail = openDetail(new Intent().putExtra("savedLocationID", (int) place.getId()));
		detail.findViewById(R.id.buttonFindLocation).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		find = Robolectric.buildActivity(FindLocationActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The user's fix is 0.001° north of the target.
		fix(48.001, 8.0);
		GoogleMap map = mapOf(find);
		FindLocationMapOverlayView overlay = find.findViewById(R.id.mapView);
		int height = overlay.getHeight();
		// The camera may still be moving, so this waits up to 5 s until the target sits at the
		// vertical centre.
		await(() -> map.getProjection().toScreenLocation(new LatLng(48.0, 8.0)).y == height / 2);
		Point target = map.getProjection().toScreenLocation(new LatLng(48.0, 8.0));
		Point me = map.getProjection().toScreenLocation(new LatLng(48.001, 8.0));
		assertEquals(height / 2, target.y); // the target in the centre, the user above it
		// North is up, so the user is above the target, and at least 20 px below the top edge.
		assertTrue(me.y >= 20 && me.y < target.y);
		Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), height, Bitmap.Config.ARGB_8888);
		overlay.draw(new Canvas(bitmap));
		assertEquals(0xff2669D1, bitmap.getPixel(me.x, me.y));
		// the target blinks
		boolean[] shown = {false}, hidden = {false};
		// Redraws until the target's pixel has been seen once in 0xffe53935 and once clear (0),
		// for at most 5 s.
		await(() -> {
			bitmap.eraseColor(0);
			overlay.draw(new Canvas(bitmap));
			shown[0] |= bitmap.getPixel(target.x, target.y) == 0xffe53935;
			hidden[0] |= bitmap.getPixel(target.x, target.y) == 0;
			return shown[0] && hidden[0];
		});
		assertTrue(shown[0] && hidden[0]);

		// the user walks to 10 px above the bottom edge: that is too close, and the map zooms out
		double latitudePerPixel = 0.001 / (target.y - me.y);
		// The target is centred, so going height/2 − 10 px south of it puts the user 10 px above
		// the bottom edge.
		LatLng walked = new LatLng(48.0 - (height / 2 - 10) * latitudePerPixel, 8.0);
		fix(walked.latitude, walked.longitude);
		await(() -> map.getProjection().toScreenLocation(walked).y <= height - 20);
		Point moved = map.getProjection().toScreenLocation(walked);
		// The map has to change until the user is below the target again and at least 20 px from
		// the bottom.
		assertTrue(moved.y > target.y && moved.y <= height - 20);
		bitmap.eraseColor(0);
		overlay.draw(new Canvas(bitmap));
		assertEquals(0xff2669D1, bitmap.getPixel(moved.x, moved.y));

		find.finish();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void turningTheSaveOrFindScreenEndsTheOldScreensSearch() throws Exception {
		ActivityController<SaveLocationActivity> save = Robolectric.buildActivity(SaveLocationActivity.class).setup();
		save.get().findViewById(R.id.buttonSaveLocation).performClick(); // waiting for the GPS
		// recreate() destroys the waiting screen without finish(). The listener it registered must
		// still be removed.
		save.recreate(); // a rotation destroys the screen without finish()
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		new DatabaseHelper(app).insertLocation(new LocationFix()); // id 0
		ActivityController<FindLocationActivity> screen = Robolectric.buildActivity(FindLocationActivity.class, new Intent().putExtra("savedLocationID", 0)).setup();
		fix(48.001, 8.0);
		screen.recreate(); // a rotation destroys the screen without finish()
		find = screen.get();
		// After the find screen is recreated, exactly one listener remains, that of the new
		// screen.
		assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());
		find.finish();
		// The location thread may end slightly after finish(), so this waits up to 5 s for no
		// thread to carry its name.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FindLocationThread")));
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("FindLocationThread")));
	}

	@Test
	public void whileRecordingTheRecordersFixIsSavedAndNoSearchStarts() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ServiceController<GPSManager> service = Robolectric.buildService(GPSManager.class).create().startCommand(0, 1);
		try {
			fix(47.5, 9.5);
			// The count after GPSManager's fix is used to show that the save screen adds no
			// listener of its own.
			int listeners = shadowOf(locationManager).getLocationUpdateListeners().size();
			SaveLocationActivity save = Robolectric.buildActivity(SaveLocationActivity.class).setup().get();
			save.findViewById(R.id.buttonSaveLocation).performClick();
			// The save completes at once with the recorder's fix, at 47.5° and with the geocoded
			// address.
			assertEquals("Location saved", ShadowToast.getTextOfLatestToast());
			assertEquals(listeners, shadowOf(locationManager).getLocationUpdateListeners().size());
			LocationFix saved = new DatabaseHelper(app).getLocations().get(0);
			assertEquals(47.5, saved.getLatitude(), 0);
			assertEquals("1 Main Street", saved.getAddress());

			shadowOf(save.<ListView>findViewById(R.id.listViewHistory)).performItemClick(0);
			SavedLocationDetailActivity detail = openDetail(shadowOf(save).getNextStartedActivity());
			detail.findViewById(R.id.buttonFindLocation).performClick();
			// While recording, finding is refused with a toast and no screen opens.
			assertEquals("Stop recording first", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(detail).getNextStartedActivity());
		} finally {
			// GPSManager keeps static state, so it is destroyed even when an assertion fails.
			service.destroy();
		}
	}

	@Test
	public void withTheGpsOffNothingIsSavedOrSearched() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SaveLocationActivity save = openFromMainMenu();
		save.findViewById(R.id.buttonSaveLocation).performClick();
		// With GPS off, save opens the location source settings. The button stays enabled, and no
		// listener or place is added.
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(save).getNextStartedActivity().getAction());
		assertTrue(save.findViewById(R.id.buttonSaveLocation).isEnabled());
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		assertTrue(new DatabaseHelper(app).getLocations().isEmpty());

		DatabaseHelper db = new DatabaseHelper(app);
		LocationFix place = new LocationFix();
		db.insertLocation(place); // id 0
		SavedLocationDetailActivity detail = openDetail(new Intent().putExtra("savedLocationID", 0));
		detail.findViewById(R.id.buttonFindLocation).performClick();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());
		// Find opens the settings too, and nothing else is started after them.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
