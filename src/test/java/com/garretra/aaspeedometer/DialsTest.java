/*
 * Robolectric tests, run with native graphics, of the speedometer dials and the floating speed
 * window. They cover picking each dial from the menu, the unit following the settings, compass
 * images changing only in the pro edition, the modern dial's scale and pointer, and the floating
 * window being shown, moved, resized and hidden. Views are checked by laying them out at a fixed
 * size and drawing them onto canvases that record each drawText or drawPath call. Recording tests
 * start GPSManager through startRecording and feed it fixes through the shadowed LocationManager.
 */
package com.garretra.aaspeedometer;

import static com.garretra.aaspeedometer.MainScreenDriver.choose;
import static com.garretra.aaspeedometer.MainScreenDriver.fix;
import static com.garretra.aaspeedometer.MainScreenDriver.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.UnitConversions;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;
import com.garretra.aaspeedometer.pro.AASpeedometerProActivity;
import com.garretra.aaspeedometer.ui.ArcView;
import com.garretra.aaspeedometer.ui.CompassView2;
import com.garretra.aaspeedometer.ui.DigitalSpeedometerView;
import com.garretra.aaspeedometer.ui.ModernView;
import com.garretra.aaspeedometer.ui.SpeedometerWindowView;
import com.garretra.middletier.utility.TimeUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Native graphics: the dials and the floating window measure their texts for real. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DialsTest {
	private ServiceController<GPSManager> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
		// appEnabled is a static field, so it is restored here to keep one test's change from
		// reaching later tests.
		Settings2.appEnabled = true;
	}

	@Test
	public void eachChosenDialDrawsTheLiveSpeedAndStaysChosen() throws Exception {
		MainActivity activity = startRecording(AASpeedometerFreeActivity.class);
		Application app = RuntimeEnvironment.getApplication();
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Two fixes about 111 m apart (0.001° of latitude); the dial has to show the second one's
		// 13.4 speed, not the first one's 20.
		shadowOf(locationManager).simulateLocation(fix(48.0, 11.0, 20f));
		tick();
		shadowOf(locationManager).simulateLocation(fix(48.001, 11.0, 13.4f));
		tick();
		// The expected text is built the way the dial shows speed: the value in the preferred
		// unit, formatted to the configured decimals, with the unit label joined directly after
		// it.
		StatusInfo live = UnitConversions.speedInPreferredUnit(13.4f);
		String speed = TimeUtils.formatDecimals(live.getValue(), Settings2.getSpeedDecimalPlaces()) + live.getLabel();

		// Index 0 holds null so that each array index equals the list position clicked in the dial
		// dialog; position 0 is never tested.
		Class<?>[] dials = { null, ModernView.class, DigitalSpeedometerView.class, CompassView2.class, ArcView.class };
		for (int which = 1; which < dials.length; which++) {
			choose(activity, R.string.selectDial);
			((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
			View dial = ((FrameLayout) activity.findViewById(R.id.layoutSpeedometer)).getChildAt(0);
			assertEquals(dials[which], dial.getClass());
			assertTrue(dials[which].getSimpleName() + " shows " + speed, drawnText(dial, 480, 800).contains(speed));
		}

		// A freshly built activity must show ArcView, the last dial chosen in the loop, which
		// proves the choice was stored.
		MainActivity restarted = Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get();
		assertTrue(((FrameLayout) restarted.findViewById(R.id.layoutSpeedometer)).getChildAt(0) instanceof ArcView);
	}

	@Test
	public void dialShowsTheUnitChosenInSettingsOnReturn() {
		MainActivity activity = Robolectric.setupActivity(AASpeedometerFreeActivity.class);
		// Without any settings change the dial draws "mph", so miles per hour is the default unit
		// in this setup.
		assertTrue(drawnText(dialOf(activity), 480, 800).contains("mph"));
		choose(activity, R.string.settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// The assertion below expects unitPref "0" to mean km/h.
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("unitPref", "0").commit();
		screen.finish();
		// The result is RESULT_CANCELED, yet the dial must still switch to km/h, so the main
		// screen rereads the unit on any return from settings.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		String text = drawnText(dialOf(activity), 480, 800);
		assertTrue(text, text.contains("km/h") && !text.contains("mph"));
	}

	@Test
	public void compassImagesChangeOnlyWhereTheEditionAllows() {
		// View 3 is CompassView2, as in the dials array, and image 0 is the start; both are set
		// before the activities are built.
		Settings2.setSelectedView(3);
		Settings2.setCompassImageIndex(0);
		CompassView2 free = (CompassView2) dialOf(Robolectric.buildActivity(AASpeedometerFreeActivity.class).setup().get());
		// In the free edition a tap leaves the new image at 0.
		tap(free, 400);
		assertEquals(0, free.getNewImage());

		CompassView2 pro = (CompassView2) dialOf(Robolectric.buildActivity(AASpeedometerProActivity.class).setup().get());
		tap(pro, 400);
		tap(pro, 400);
		tap(pro, 10);
		// The draw comes before the checks, and only then must the pro dial show image 1 and have
		// stored 1 in Settings2.
		drawnText(pro, 480, 800);
		assertEquals(1, pro.getCurrentImage());
		assertEquals(1, Settings2.getCompassImageIndex());

		// taken off the screen and put back, it still draws its dial
		FrameLayout layout = (FrameLayout) pro.getParent();
		// Removing and re-adding detaches and reattaches the view; index 0 keeps it the first
		// child, where dialOf looks.
		layout.removeView(pro);
		layout.addView(pro, 0);
		assertTrue(drawnText(pro, 480, 800).length() > 0);
	}

	@Test
	public void modernDialLabelsItsScaleUpToTheMaximumAndRestsItsPointerOnceRecordingEnds() throws Exception {
		// maxSpeedPref is written to preferences and then loaded into Settings2, which the dial
		// reads.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("maxSpeedPref", "100").commit();
		Settings2.loadPreferences();
		Settings2.setSelectedView(1);
		MainActivity activity = startRecording(AASpeedometerFreeActivity.class);
		View dial = dialOf(activity);
		String portrait = drawnText(dial, 480, 800);
		// The joined texts must hold "92100", that is, "92" immediately followed by the scale's
		// maximum of 100 in drawing order.
		assertTrue(portrait, portrait.contains("92100"));

		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location heading = fix(48.0, 11.0, 10f);
		// A bearing of 90 gives the fix a heading, so the dial has a heading pointer to draw.
		heading.setBearing(90);
		shadowOf(locationManager).simulateLocation(heading);
		tick();
		// Drawn again at 800 by 480, a landscape size, where the scale must still reach 100.
		String landscape = drawnText(dial, 800, 480);
		assertTrue(landscape, landscape.contains("92100"));
		// Number of paths drawn while recording with a heading, to compare with the stopped state.
		int pointers = pathsDrawn(dial, 800, 480);
		// stopped, the heading pointer gives way to the resting one
		choose(activity, R.string.stop);
		service.destroy();
		// Nulled after the explicit destroy so @After skips it; equal path counts then show that
		// one pointer replaced the other instead of one being dropped or added.
		service = null;
		assertEquals(pointers, pathsDrawn(dial, 800, 480));
	}

	/**
	 * Lays the view out and draws it onto a canvas whose drawPath counts each call. The count sits
	 * in a one-element array because the anonymous class can only capture effectively final
	 * locals.
	 */
	private static int pathsDrawn(View view, int width, int height) {
		final int[] paths = { 0 };
		layOut(view, width, height);
		view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawPath(Path path, Paint paint) {
				paths[0]++;
				super.drawPath(path, paint);
			}
		});
		return paths[0];
	}

	@Test
	public void floatingWindowIsShownMovedResizedClosedAndHidden() throws Exception {
		MainActivity activity = startRecording(AASpeedometerFreeActivity.class);
		// Without overlay permission, choosing the menu item opens the system overlay permission
		// screen instead of a window.
		ShadowSettings.setCanDrawOverlays(false);
		choose(activity, R.string.showFloatingWindow);
		assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				shadowOf(activity).getNextStartedActivity().getAction());

		ShadowSettings.setCanDrawOverlays(true);
		choose(activity, R.string.showFloatingWindow);
		// Idling lets the service's posted work add the window to the window manager.
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager windowManager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl windows = Shadow.extract(windowManager);
		SpeedometerWindowView window = null;
		// Picks the speedometer window out of all views the window manager holds; if none is
		// found, window stays null and the next line fails.
		for (View view : windows.getViews())
			if (view instanceof SpeedometerWindowView)
				window = (SpeedometerWindowView) view;
		assertEquals(View.VISIBLE, window.getVisibility());

		// Position and size are stored per orientation, so they are read with the service's
		// current one.
		boolean portrait = service.get().isPortrait();
		int x = Settings2.getSpeedViewX(portrait), width = Settings2.getSpeedViewWidth(portrait);
		int height = Settings2.getSpeedViewHeight(portrait);
		// Drawing first gives the window a layout at its stored size before any touches arrive.
		drawnText(window, width, height);
		// Grabbing at a quarter width and half height moves the window: x grows by exactly the 30
		// dragged.
		drag(window, width / 4, height / 2, 30, 40);
		assertEquals(x + 30, Settings2.getSpeedViewX(portrait));
		// Grabbing 2 px inside the bottom-right corner resizes instead: width grows by the 20
		// dragged.
		drag(window, width - 2, height - 2, 20, 20);
		assertEquals(width + 20, Settings2.getSpeedViewWidth(portrait));
		drawnText(window, width + 20, height + 20);
		// dragged past its own corner, the window keeps a size
		drag(window, width + 18, height + 18, -2 * width, -2 * height);
		assertTrue(Settings2.getSpeedViewWidth(portrait) > 0 && Settings2.getSpeedViewHeight(portrait) > 0);
		int shrunkWidth = Settings2.getSpeedViewWidth(portrait), shrunkHeight = Settings2.getSpeedViewHeight(portrait);
		drawnText(window, shrunkWidth, shrunkHeight);
		// Dragging the corner back by the difference restores the window to width + 20 by height +
		// 20.
		drag(window, shrunkWidth - 2, shrunkHeight - 2, width + 20 - shrunkWidth, height + 20 - shrunkHeight);
		drawnText(window, width + 20, height + 20);
		// A touch with no movement 2 px inside the top-right corner hides the window, leaving it
		// INVISIBLE but still attached.
		drag(window, width + 18, 2, 0, 0);
		assertEquals(View.INVISIBLE, window.getVisibility());

		choose(activity, R.string.showFloatingWindow);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, window.getVisibility());
		choose(activity, R.string.hideFloatingWindow);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, window.getVisibility());
		service.destroy();
		service = null;
		// Destroying the service removes the window from the window manager.
		assertTrue(!windows.getViews().contains(window));
	}

	/**
	 * Grants both location permissions, builds the given edition and chooses Start. The service is
	 * then built from the intent that Start sent, so it runs with the activity's own request.
	 */
	private MainActivity startRecording(Class<? extends MainActivity> edition) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Settings2.setSessionSave(0);
		MainActivity activity = Robolectric.buildActivity(edition).setup().get();
		choose(activity, R.string.start);
		service = Robolectric.buildService(GPSManager.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		return activity;
	}


	/**
	 * The current dial is the first child of the layoutSpeedometer frame.
	 */
	private static View dialOf(MainActivity activity) {
		return ((FrameLayout) activity.findViewById(R.id.layoutSpeedometer)).getChildAt(0);
	}

	/**
	 * A touch down and up at the given x and a fixed y of 10, with no movement between them.
	 */
	private static void tap(View view, float x) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
	}

	/**
	 * One move straight from the start point to the end point, then release there, so each drag
	 * delivers a single move event.
	 */
	private static void drag(View view, float x, float y, float dx, float dy) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/**
	 * EXACTLY specs force the given size whatever the view prefers, and layout places it at the
	 * origin.
	 */
	private static void layOut(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/** Lays the view out at the given size, draws it, and returns the texts it drew, joined. */
	private static String drawnText(View view, int width, int height) {
		final StringBuilder text = new StringBuilder();
		layOut(view, width, height);
		// Only this drawText overload is recorded, so text drawn through other overloads does not
		// appear in the result.
		view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String s, float x, float y, Paint paint) {
				text.append(s);
				super.drawText(s, x, y, paint);
			}
		});
		return text.toString();
	}


}
