/*
 * Checks that choices made on SettingsActivity's preference screen reach Settings2 once the
 * activity finishes. tap finds a preference row by its key in the screen's root adapter and clicks
 * it as a user would. choose then picks a value in the ListPreference's dialog, idling the main
 * looper before and after, so the dialog shows and its click is handled. Dialog-based pickers for
 * ring tone and colour are driven through their own views.
 */
package com.garretra.aaspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garretra.aaspeedometer.model.Settings2;

import net.margaritov.preference.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets a freshly set-up
	 * activity.
	 */
	private final SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

	/** Taps the row of the preference with this key, as the user does once the row is shown. */
	private Preference tap(String key) {
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		ListView list = activity.getListView();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return (Preference) item;
			}
		}
		// fail throws, so the null return is never reached.
		fail("no preference " + key);
		return null;
	}

	private void choose(String key, String value) {
		ListPreference preference = (ListPreference) tap(key);
		shadowOf(Looper.getMainLooper()).idle();
		// findIndexOfValue turns the stored value into the position of its item in the dialog
		// list.
		shadowOf((AlertDialog) preference.getDialog()).clickOnItem(preference.findIndexOfValue(value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listChoicesAreWhatSettingsReturnAfterLeaving() {
		Settings2.setSpeedWholeNumber(true);
		choose("unitPref", "0");
		choose("speedDecimalPlacesPref", "2");
		// Before the activity finishes, Settings2 still holds the earlier unit 1; only finishing
		// reloads it.
		assertEquals(1, Settings2.getUnit());
		activity.finish();
		assertEquals(0, Settings2.getUnit());
		assertEquals("km/h", Settings2.getSpeedUnitLabel());
		// Decimal places other than 0 switch whole-number speed off before the reload.
		assertFalse(Settings2.isSpeedWholeNumber());
		assertEquals(2, Settings2.getSpeedDecimalPlaces());
	}

	@Test
	public void checkBoxUnderItsMisspelledKeyIsRead() {
		assertFalse(Settings2.isStopFlashingRecording());
		// Tapping the checkbox row toggles it from off to on.
		tap("stopFlashingRcording");
		activity.finish();
		assertTrue(Settings2.isStopFlashingRecording());
	}

	@Test
	public void ringToneChosenInThePickerIsStoredAsAnInt() {
		tap("speedLimit2RingTonePref");
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.radioRingtone4).performClick();
		picker.findViewById(R.id.buttonOK).performClick();
		activity.finish();
		// The fourth ring-tone button is stored as 3, while the first limit's tone keeps
		// Integer.MIN_VALUE because it was never chosen.
		assertEquals(3, Settings2.getSpeedLimit2RingTone());
		assertEquals(Integer.MIN_VALUE, Settings2.getSpeedLimit1RingTone());
	}

	@Test
	public void colourPickedInTheDialogIsStoredAsAnInt() {
		assertEquals(Color.BLACK, Settings2.getSpeedometerBackgroundColor());
		tap("speedometerBackgroundColorPref");
		Dialog dialog = ShadowDialog.getLatestDialog();
		ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
		// The width is exactly 400 and the height spec is 0, which is UNSPECIFIED, so the picker
		// sets its own height. The layout that follows gives the touch coordinates something to
		// land on.
		picker.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), 0);
		picker.layout(0, 0, 400, picker.getMeasuredHeight());
		// A drag from the saturation/value square past its top right corner: full saturation and
		// value at hue 0.
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1000, -50, 0));
		// Clicking the new-colour panel keeps the dragged colour.
		dialog.findViewById(R.id.new_color_panel).performClick();
		activity.finish();
		assertEquals(Color.RED, Settings2.getSpeedometerBackgroundColor());
	}
}
