/*
 * Checks that the conversion helpers follow the unit chosen under the "unitPref" preference. Each
 * case writes the unit index as a string, then reloads Settings2; the helpers read the reloaded
 * settings, so a write without the reload would leave the old unit in force. Both the converted
 * value and its label are asserted.
 */
package com.garretra.aaspeedometer.data;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.aaspeedometer.model.StatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitConversionsTest {

	private static void useUnit(int unit) {
		// commit() writes synchronously, so the new value is stored before loadPreferences reads
		// it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("unitPref", Integer.toString(unit)).commit();
		Settings2.loadPreferences();
	}

	private static void assertValue(float expected, String label, StatusInfo info) {
		// The tolerance grows with the expected value: 36 km/h allows an error of 0.0036.
		assertEquals(expected, info.getValue(), expected * 1e-4f);
		assertEquals(label, info.getLabel());
	}

	@Test
	public void speedDistanceAndAltitudeFollowEachUnit() {
		// 10 m/s, 3704 m and 100 m altitude, in km/h, mph, knots and m/s.
		useUnit(0);
		assertValue(36f, "km/h", UnitConversions.speedInPreferredUnit(10f));
		assertValue(3.704f, "km", UnitConversions.distanceInPreferredUnit(3704f));
		assertValue(100f, "m", UnitConversions.altitudeInPreferredUnit(100f));
		useUnit(1);
		// 10 m/s × 3600 / 1609.344 gives 22.369363 mph. 3704 m / 1609.344 gives 2.3015589 mi. 100
		// m / 0.3048 gives 328.084 ft.
		assertValue(22.369363f, "mph", UnitConversions.speedInPreferredUnit(10f));
		assertValue(2.3015589f, "mi", UnitConversions.distanceInPreferredUnit(3704f));
		assertValue(328.084f, "ft", UnitConversions.altitudeInPreferredUnit(100f));
		useUnit(2);
		// 10 m/s × 3600 / 1852 gives 19.43844 knots, and 3704 m is exactly 2 nautical miles of
		// 1852 m. Altitude stays in metres for this unit.
		assertValue(19.43844f, "knot", UnitConversions.speedInPreferredUnit(10f));
		assertValue(2f, "nmi", UnitConversions.distanceInPreferredUnit(3704f));
		assertValue(100f, "m", UnitConversions.altitudeInPreferredUnit(100f));
		useUnit(3);
		assertValue(10f, "m/s", UnitConversions.speedInPreferredUnit(10f));
		assertValue(3704f, "m", UnitConversions.distanceInPreferredUnit(3704f));
	}

	@Test
	public void fillKeepsTheCallersCodeAndConvertsInPlace() {
		useUnit(1);
		StatusInfo info = new StatusInfo();
		info.setColor(7);
		// The fill methods write the value and label into the StatusInfo they are given. The
		// colour of 7 set beforehand must survive both calls, and 1609.344 m must come out as
		// exactly 1 mi.
		UnitConversions.fillSpeedInPreferredUnit(10f, info);
		assertValue(22.369363f, "mph", info);
		UnitConversions.fillDistance(1609.344f, info);
		assertValue(1f, "mi", info);
		assertEquals(7, info.getColor());
	}
}
