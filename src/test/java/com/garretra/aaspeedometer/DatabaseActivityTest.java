/*
 * Robolectric tests of the database backup screen. They check that the main menu opens it, that a
 * session survives an export, delete and import round trip, and that both actions are turned away
 * with a toast while GPSManager is recording. Each test builds real activities and drives them by
 * clicking views and dialog buttons, while the shared helper writes and reads sessions directly in
 * the database to check the effects. A service started by a test is kept in a field so the @After
 * method can destroy it.
 */
package com.garretra.aaspeedometer;

import static com.garretra.aaspeedometer.MainScreenDriver.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.data.DatabaseHelper;
import com.garretra.aaspeedometer.model.AppConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built on the same Application the activities run in, so it reads and writes the database the
	 * screens back up and restore.
	 */
	private final DatabaseHelper helper = new DatabaseHelper(app);
	private ServiceController<GPSManager> service;

	/**
	 * Destroying the service after each test stops one test's recording from being seen by the
	 * next.
	 */
	@After
	public void endService() {
		if (service != null)
			service.destroy();
	}

	/**
	 * Idles the main looper first so a dialog posted by the preceding click is shown. It then
	 * requires the newest dialog to be visible with exactly this message and returns it so the
	 * caller can press a button.
	 */
	private static AlertDialog confirmation(String message) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		return dialog;
	}

	@Test
	public void mainMenuOpensTheSettingsAndTheBackupScreens() {
		MainActivity main = Robolectric.setupActivity(AASpeedometerFreeActivity.class);
		choose(main, R.string.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		choose(main, R.string.database);
		assertEquals(DatabaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exportThenImportRestoresADeletedSession() {
		// The session starts at 1000 ms and is committed at 61000 ms, 60 s later, which matches
		// the one-minute range in its text.
		int id = helper.nextSessionId();
		helper.insertSession(id, 1000L, 1000L, "01/02/2026 10:00:00-01/02/2026 10:00:00", "Untitled", 0, 0);
		helper.commitSession(id, 61000L, "01/02/2026 10:00:00-01/02/2026 10:01:00");
		DatabaseActivity activity = Robolectric.setupActivity(DatabaseActivity.class);
		// The backup must not exist yet; otherwise the first export would ask about overwriting
		// instead of writing it.
		assertFalse(AppConfig.backupDatabaseFile.exists());
		// Without storage the export is refused.
		activity.findViewById(R.id.buttonExportDB).performClick();
		assertEquals(activity.getString(R.string.sdCardUnavailable), ShadowToast.getTextOfLatestToast());
		// Marking external storage as mounted is what lets the next export write the file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		activity.findViewById(R.id.buttonExportDB).performClick();
		assertTrue(AppConfig.backupDatabaseFile.exists());
		// Deleting the session after the export leaves it only in the backup, so only a real
		// import can bring it back.
		helper.deleteSessionRecords(id);
		assertNull(helper.getSession(id, 0));
		// A second export asks before it overwrites the backup.
		activity.findViewById(R.id.buttonExportDB).performClick();
		// The negative button keeps the existing backup, which still holds the deleted session.
		confirmation(activity.getString(R.string.overwriteDatabaseOnSD))
				.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		activity.findViewById(R.id.buttonImportDB).performClick();
		// The import click alone has changed nothing; the database is only overwritten after
		// confirmation.
		assertNull(helper.getSession(id, 0));
		confirmation(activity.getString(R.string.overwriteDatabaseWithSD))
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the confirm click lets the import's posted work and its toast finish before
		// they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.importSuccessful), ShadowToast.getTextOfLatestToast());
		assertNotNull(helper.getSession(id, 0));
	}

	@Test
	public void exportAndImportAreRefusedWhileRecording() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// With fine location granted, creating and starting GPSManager this way is expected to put
		// it into recording, which the next line checks.
		service = Robolectric.buildService(GPSManager.class).create().startCommand(0, 1);
		assertTrue(GPSManager.getInstance().isRecording());
		DatabaseActivity activity = Robolectric.setupActivity(DatabaseActivity.class);
		String refused = activity.getString(R.string.speedometerNeedStop2);

		activity.findViewById(R.id.buttonExportDB).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.backupDatabaseFile.exists());
		// Resetting the toasts means the next assertion passes only if the import click produced
		// its own refusal toast.
		ShadowToast.reset();
		activity.findViewById(R.id.buttonImportDB).performClick();
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// No dialog was ever shown, so the import is refused before any confirmation is asked.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
