/*
 * Robolectric test that calls EULAActivity's permission-result callback directly and checks
 * whether the screen only finishes or also starts AASpeedometerFreeActivity.
 */
package com.garretra.youspeedometer;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.garretra.aaspeedometer.AASpeedometerFreeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EULAActivityTest {
	private static final String[] ASKED = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	/** The answer to the permission request: a denial or a cancelled request closes, all granted opens the main screen. */
	@Test
	public void permissionAnswerClosesOrOpensTheMainScreen() {
		// The empty result array is a cancelled request and the mixed array is a partial denial;
		// each one gets a freshly built activity so that a screen that has already finished is not
		// reused.
		for (int[] answer : new int[][] { {}, { PERMISSION_GRANTED, PERMISSION_DENIED } }) {
			EULAActivity activity = Robolectric.buildActivity(EULAActivity.class).setup().get();
			activity.onRequestPermissionsResult(700, ASKED, answer);
			assertTrue(activity.isFinishing());
			// No screen may be started on these answers, only the finish.
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		// Only an answer with every permission granted goes on to the main screen, and the EULA
		// screen still finishes behind it.
		EULAActivity activity = Robolectric.buildActivity(EULAActivity.class).setup().get();
		activity.onRequestPermissionsResult(700, ASKED, new int[] { PERMISSION_GRANTED, PERMISSION_GRANTED });
		assertEquals(AASpeedometerFreeActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
