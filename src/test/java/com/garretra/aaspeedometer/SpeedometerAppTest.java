/*
 * Checks what the application class sets up at start: Settings2 is loaded with locale defaults,
 * and a CrashReportHandler becomes the default uncaught-exception handler, writing a report that
 * starts with the exception and includes the package name.
 */
package com.garretra.aaspeedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garretra.aaspeedometer.model.Settings2;
import com.garretra.middletier.utility.CrashReportHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerAppTest {

	@Test
	public void startsWithSettingsLoadedAndCrashesWrittenToTheErrorFile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(context instanceof SpeedometerApp);
		// loadPreferences ran: an English locale defaults to unit 1, labelled from the resources.
		assertEquals(1, Settings2.getUnit());
		assertEquals("mph", Settings2.getSpeedUnitLabel());
		assertEquals(context.getColor(R.color.background), Settings2.getSpeedometerBackgroundColor());

		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashReportHandler);
		File errorFile = CrashReportHandler.getErrorFile(context);
		// The old report is deleted first, so the file read below can only come from this call.
		errorFile.delete();
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		} catch (RuntimeException handedOn) {
			// the replaced handler gets the exception after the report is written
		}
		// The report is decoded as UTF-8 before its first line and package name are checked.
		String report = new String(Files.readAllBytes(errorFile.toPath()), "UTF-8");
		assertTrue(report.startsWith("java.lang.IllegalStateException: boom"));
		assertTrue(report.contains("Package Name: com.garretra.aaspeedometer"));
	}
}
