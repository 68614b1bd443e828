/*
 * Drives the design editor through its dialogs and touch handling, then checks the design files it
 * writes. setUp empties the design folder and sets Settings2.appEnabled to false; with it true,
 * pro components prompt for an upgrade instead of being added, and tearDown sets it back to true.
 * Components are added by picking rows of the add-component dialog, moved with touch events,
 * saved, reopened and deleted. savedDesign expects exactly one file in the folder, so each test
 * begins with none.
 */
package com.garretra.youspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.R;
import com.garretra.aaspeedometer.model.AppConfig;
import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.ui.AnalogGaugeIIView;
import com.garretra.aaspeedometer.ui.ComponentConfig;
import com.garretra.aaspeedometer.ui.ComponentView;
import com.garretra.aaspeedometer.ui.MapComponentView;
import com.garretra.aaspeedometer.ui.SpeedometerConfig;
import com.garretra.aaspeedometer.ui.UnitValueView;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

// Text is fitted by measuring it, which needs the real graphics.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DesignActivityTest {
	private DesignActivity activity;

	@Before
	public void setUp() {
		// Removes every saved design, so a new activity opens no earlier design and savedDesign
		// sees only the file written by this test.
		File[] files = DesignActivity.getSpeedometerDir().listFiles();
		for (File f : files) f.delete();
		Settings2.appEnabled = false;
		activity = Robolectric.buildActivity(DesignActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		Settings2.appEnabled = true;
	}

	/** Picks a row of the add-component menu, as a tap on it does. */
	private void add(int row) {
		// The null argument stands in for the button's view. The row index picks the component:
		// rows 0 and 3 save as types 0 and 3, while row 22 saves as type 16.
		activity.addComponent(null);
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewComponents);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/**
	 * Only ComponentView children count, so other children of topLayout are skipped, such as the
	 * frame that holds a map.
	 */
	private List<ComponentView> components() {
		AbsoluteLayout canvas = activity.findViewById(R.id.topLayout);
		List<ComponentView> views = new ArrayList<ComponentView>();
		for (int i = 0; i < canvas.getChildCount(); i++) {
			if (canvas.getChildAt(i) instanceof ComponentView) views.add((ComponentView) canvas.getChildAt(i));
		}
		return views;
	}

	private SpeedometerConfig savedDesign() throws Exception {
		File[] files = DesignActivity.getSpeedometerDir().listFiles();
		assertEquals(1, files.length);
		SpeedometerConfig config = new SpeedometerConfig();
		config.load(files[0].getAbsolutePath());
		return config;
	}

	private static void touch(View view, int action, float x, float y) {
		// A metaState of 0 means no modifier keys. The event is recycled after dispatch because
		// obtain took it from a pool.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Drains the main looper so the work posted by the click finishes before the test checks the
	 * result.
	 */
	private void clickButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addingAComponentPlacesItOnTheCanvasAndInTheDesign() throws Exception {
		add(0);
		add(3);
		List<ComponentView> views = components();
		assertEquals(2, views.size());
		assertTrue(views.get(0) instanceof UnitValueView);
		// the elapsed time shows its value and is sized by the widest digits
		assertEquals("00:00:00", views.get(1).getText());
		// The size is worked out from the widest digits, not from the zero value shown. Index 1 is
		// the second component added.
		assertEquals("88:88:88", views.get(1).getCalcSizeText());
		assertEquals(1, views.get(1).getIndex());

		activity.save(null);
		SpeedometerConfig saved = savedDesign();
		assertEquals(2, saved.getComponents().size());
		assertEquals(0, ((ComponentConfig) saved.getComponents().get(0)).getType());
		assertEquals(3, ((ComponentConfig) saved.getComponents().get(1)).getType());
	}

	@Test
	public void movingAndResizingAComponentIsSaved() throws Exception {
		add(10);
		ComponentView view = components().get(0);
		AbsoluteLayout.LayoutParams p = view.getParams();
		AbsoluteLayout.LayoutParams before = new AbsoluteLayout.LayoutParams(p.width, p.height, p.x, p.y);
		// Each drag is a whole number of grid steps, so the expected position and size are exact
		// multiples of the step.
		int step = AppConfig.interval;
		// drag from the middle by three steps right and two down
		touch(view, MotionEvent.ACTION_DOWN, 20, 20);
		touch(view, MotionEvent.ACTION_MOVE, 20 + 3 * step, 20 + 2 * step);
		touch(view, MotionEvent.ACTION_UP, 20 + 3 * step, 20 + 2 * step);
		// drawing places the resize handle in the bottom-right corner; drag it
		view.draw(new Canvas(Bitmap.createBitmap(before.width, before.height, Bitmap.Config.ARGB_8888)));
		float cx = before.width - 20, cy = before.height - 20;
		touch(view, MotionEvent.ACTION_DOWN, cx, cy);
		// Two moves are sent, and only the last one sets the result: four steps wider and one step
		// taller than the size before the drag.
		touch(view, MotionEvent.ACTION_MOVE, cx + step, cy + step);
		touch(view, MotionEvent.ACTION_MOVE, cx + 4 * step, cy + step);
		touch(view, MotionEvent.ACTION_UP, cx + 4 * step, cy + step);

		activity.save(null);
		ComponentConfig saved = (ComponentConfig) savedDesign().getComponents().get(0);
		assertEquals(before.x + 3 * step, saved.getX());
		assertEquals(before.y + 2 * step, saved.getY());
		assertEquals(before.width + 4 * step, saved.getWidth());
		assertEquals(before.height + step, saved.getHeight());
	}

	@Test
	public void savedDesignOpensAgainAsItWas() throws Exception {
		add(10);
		// The text and colour changes apply to the component just added.
		activity.onTextChanged("Lap");
		activity.onTextColorChanged(0xFF00FF00);
		activity.onTapped(0);
		add(15);
		activity.onTapped(1);
		add(22);
		activity.onGraphColorChanged(0xFF123456);
		activity.changeRotation(null);
		activity.save(null);

		DesignActivity reopened = Robolectric.buildActivity(DesignActivity.class).setup().get();
		activity = reopened;
		List<ComponentView> views = components();
		assertEquals(3, views.size());
		assertEquals("Lap", views.get(0).getText());
		assertEquals(0xFF00FF00, views.get(0).getTextColor());
		// altitude keeps its unit view after loading
		assertTrue(views.get(1) instanceof UnitValueView);
		// A reloaded component keeps the x position stored in the file.
		assertEquals(views.get(2).getParams().x, ((ComponentConfig) savedDesign().getComponents().get(2)).getX());
		SpeedometerConfig saved = savedDesign();
		assertEquals(16, ((ComponentConfig) saved.getComponents().get(2)).getType());
		assertEquals(0xFF123456, ((ComponentConfig) saved.getComponents().get(2)).getGraphColor());
		// changeRotation switched the design to landscape, and the saved file keeps that
		// orientation.
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, saved.getOrientation());
	}

	@Test
	public void aDesignThatCannotBeReadOpensEmptyAndCanBeDeleted() throws Exception {
		FileWriter cut = new FileWriter(new File(DesignActivity.getSpeedometerDir(), "cut.xml"));
		// The file is cut off partway through an element, so it cannot be parsed.
		cut.write("<speedometer name=\"Cut\"><component type=\"0\"></component><compo");
		cut.close();
		activity = Robolectric.buildActivity(DesignActivity.class).setup().get();
		activity.findViewById(R.id.gridLinesView).performClick();
		add(0);
		assertEquals(1, components().size());
		// The unreadable design opens as an empty canvas that can still take components, and
		// deleting it removes the file.
		activity.deleteSpeedometer(null);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DesignActivity.getSpeedometerDir().listFiles().length);
	}

	@Test
	public void aDesignFolderThatCannotBeMadeKeepsTheChangesWhenSavingFails() throws Exception {
		// a plain file stands where the design folder's parent belongs
		File dir = DesignActivity.getSpeedometerDir();
		dir.delete();
		dir.getParentFile().delete();
		// A plain file stands where the folder's parent should be, so the design folder cannot be
		// created.
		assertTrue(dir.getParentFile().createNewFile());
		activity = Robolectric.buildActivity(DesignActivity.class).setup().get();
		add(0);
		// the save asked for by back fails, so the screen stays with the change
		activity.onBackPressed();
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(activity.isFinishing());
		assertEquals(1, components().size());
	}

	@Test
	public void deletingComponentsAndTheDesign() throws Exception {
		// Row 18 adds a map, which sits inside a frame on the canvas.
		add(18);
		add(0);
		// both are selected after being added; the map goes with its frame
		activity.deleteComponent(null);
		assertEquals(0, components().size());
		// with a GPS fix the map is centred on it and marks it
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.2);
		fix.setLongitude(16.37);
		// The last known GPS fix is set before the map is added, so the new map gets one overlay.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		add(18);
		MapComponentView map = (MapComponentView) components().get(0);
		FrameLayout frame = (FrameLayout) ((AbsoluteLayout) activity.findViewById(R.id.topLayout)).getChildAt(1);
		assertEquals(1, ((MapView) frame.getChildAt(0)).getOverlays().size());
		activity.save(null);
		assertEquals(1, savedDesign().getComponents().size());

		// open it from the list of designs, then delete it
		activity.openSpeedometer(null);
		ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFiles);
		// The first entry in the design list shows the name R.string.speedometer.
		assertEquals(activity.getString(R.string.speedometer), files.getAdapter().getItem(0));
		files.performItemClick(null, 0, 0);
		map = (MapComponentView) components().get(0);
		activity.deleteSpeedometer(null);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, DesignActivity.getSpeedometerDir().listFiles().length);
		assertEquals(0, components().size());
		// Deleting the design also detaches the map view from its parent.
		assertNull(map.getParent());
	}

	@Test
	public void deletingANewDesignLeavesTheOpenedOneAlone() throws Exception {
		add(0);
		activity.save(null);
		activity.openSpeedometer(null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFiles)).performItemClick(null, 0, 0);
		// A new empty design is started after reopening the saved one. Deleting the new one must
		// leave the saved file, with its one component, and bring the opened design back onto the
		// canvas.
		activity.addSpeedometer(null);
		add(3);
		activity.deleteSpeedometer(null);
		clickButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, savedDesign().getComponents().size());
		assertEquals(1, components().size());
	}

	@Test
	public void freeEditionOffersTheUpgradeForProComponents() {
		Settings2.appEnabled = true;
		add(20);
		assertEquals(0, components().size());
		// OK in the upgrade dialog opens the store page for the pro package, and no component is
		// added.
		clickButton(DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.garretra.youspeedometer.pro", market.getDataString());

		Settings2.appEnabled = false;
		add(20);
		assertTrue(components().get(0) instanceof AnalogGaugeIIView);
	}

	@Test
	public void freeEditionOpensADesignWithProGaugesAndKeepsThem() throws Exception {
		// Rows 20 and 21 are pro gauges. They are saved together with row 0 while the pro
		// components are available.
		add(20);
		add(21);
		add(0);
		activity.save(null);
		Settings2.appEnabled = true;
		activity = Robolectric.buildActivity(DesignActivity.class).setup().get();
		// Reopened with appEnabled true, only the row 0 component is shown. The two pro gauges are
		// held back, and the save below still writes all three.
		assertEquals(1, components().size());
		// tap the grid, change the background, tap the speed, send it back, preview
		activity.findViewById(R.id.gridLinesView).performClick();
		activity.settings(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayoutBackgroundColor).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.new_color_panel).performClick();
		// Index 2 is the speed component's place in the saved design, which counts the hidden
		// gauges.
		activity.onTapped(2);
		activity.sendToBack(null);
		((android.view.ViewGroup) activity.findViewById(R.id.layoutButtons)).getChildAt(4).performClick();
		assertEquals(1, components().size());
		activity.save(null);
		assertEquals(3, savedDesign().getComponents().size());
	}

	@Test
	public void helpOpensTheHelpScreen() {
		// a portrait design offers help in the overflow menu
		activity.openOverflow(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonHelp).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(DesignHelpActivity.class.getName(), help.getComponent().getClassName());
		DesignHelpActivity helpActivity = Robolectric.buildActivity(DesignHelpActivity.class, help).setup().get();
		ListView list = helpActivity.findViewById(R.id.listViewHelp);
		assertEquals(12, list.getAdapter().getCount());
	}
}
