/*
 * Tests the file and folder pickers over a JUnit temporary folder. Rows are tapped by their shown
 * name through tap. The file picker must enter a subfolder, filter by extension regardless of
 * case, and return the picked path. The folder picker's first start shows a storage warning that
 * can be turned off. Its new-folder dialog creates a folder, and thumbnail tasks that finish after
 * the folder changed must not bring back the old rows.
 */
package com.garretra.middletier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Taps the row that shows name. */
    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.textViewFolderName);
            if (row.getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Searches the view tree depth first and returns the first EditText, or null if there is none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void filePickerReturnsTheFileTappedInASubfolder() throws Exception {
        // The subfolder holds a .GPX file and a .jpg. With the "gpx" filter, only the .GPX file is
        // listed, which shows the filter ignores case.
        File trips = tmp.newFolder("trips");
        File track = new File(trips, "monday.GPX");
        track.createNewFile();
        new File(trips, "photo.jpg").createNewFile();

        Intent intent = new Intent().putExtra(SelectFileActivity.EXTRA_ROOT_DIRECTORY, tmp.getRoot().getPath())
                .putExtra(SelectFileActivity.EXTRA_EXTENSION, "gpx").putExtra(SelectFileActivity.EXTRA_SELECT_LABEL, "Open");
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.fileListView);
        tap(list, "trips");
        assertEquals(1, list.getAdapter().getCount());
        tap(list, "monday.GPX");
        picker.findViewById(R.id.selectBtn).performClick();

        // The select button finishes with RESULT_OK and the full path of the tapped file.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(track.getPath(), shadowOf(picker).getResultIntent().getStringExtra(SelectFileActivity.EXTRA_SELECTED_FILE));
    }

    @Test
    public void filePickerListsAMissingFolderAsEmpty() {
        // The root folder does not exist, and the picker still opens with an empty list.
        Intent intent = new Intent().putExtra(SelectFileActivity.EXTRA_ROOT_DIRECTORY, new File(tmp.getRoot(), "gone").getPath());
        SelectFileActivity picker = Robolectric.buildActivity(SelectFileActivity.class, intent).setup().get();
        assertEquals(0, ((ListView) picker.findViewById(R.id.fileListView)).getAdapter().getCount());
    }

    @Test
    public void folderPickerCreatesAFolderAndReturnsTheOneChosen() throws Exception {
        Intent intent = new Intent().putExtra(SelectFolderActivity.EXTRA_ROOT_DIRECTORY, tmp.getRoot().getPath());
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
        // the storage warning, until its box is ticked
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) warning.findViewById(R.id.checkBoxDoNotShowAgain)).setChecked(true);
        // Ticking the box before OK stores the choice, so the second build at the end of the test
        // shows no warning.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        picker.findViewById(R.id.imageButtonAddDirectory).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = editText(input.getWindow().getDecorView());
        // Characters are appended one at a time so the input filter sees each one. The space is
        // refused, which leaves "Rides2".
        for (char c : "Rides 2".toCharArray()) name.append(String.valueOf(c)); // typed, the space refused
        assertEquals("Rides2", name.getText().toString());
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new File(tmp.getRoot(), "Rides2").isDirectory());

        ListView list = picker.findViewById(R.id.directoryListView);
        tap(list, "Rides2");
        picker.findViewById(R.id.selectBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The chosen folder comes back under the "selectedDirectory" extra.
        assertEquals(new File(tmp.getRoot(), "Rides2").getPath(), shadowOf(picker).getResultIntent().getStringExtra("selectedDirectory"));

        ShadowDialog.reset();
        Robolectric.buildActivity(SelectFolderActivity.class, intent).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void folderPickerTakesThumbnailsThatFinishAfterTheFolderChanged() throws Exception {
        List<Runnable> thumbnails = new ArrayList<>();
        // Thumbnail tasks are collected here instead of run, so they can be run after the folder
        // has changed.
        ShadowPausedAsyncTask.overrideExecutor(thumbnails::add);
        tmp.newFolder("empty");
        tmp.newFile("a.jpg");
        tmp.newFile("b.jpg");
        Intent intent = new Intent().putExtra(SelectFolderActivity.EXTRA_ROOT_DIRECTORY, tmp.getRoot().getPath())
                .putExtra("showWarning", false);
        SelectFolderActivity picker = Robolectric.buildActivity(SelectFolderActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.directoryListView);
        tap(list, "empty");
        // These tasks were started for the root folder, which holds two pictures. Running them now
        // must not add rows to the list of the empty folder.
        for (Runnable thumbnail : thumbnails) thumbnail.run();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
    }
}
