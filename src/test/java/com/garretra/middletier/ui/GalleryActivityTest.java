/*
 * Tests the photo gallery screen over a real folder on Robolectric's external storage. Photos are
 * written as real JPEGs with set modification times, so the grid order is known: newest first.
 * AsyncTask work is forced to run inline on the calling thread. The main looper is driven by hand
 * so the confirm dialog and the posted delete steps run at chosen points. The Media provider
 * stands behind the MediaStore URI so the test can check which media rows survive a delete.
 */
package com.garretra.middletier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.R;
import app.resources.StringResources;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /**
     * ImageIO writes a real 8x8 JPEG so thumbnail decoding succeeds. The modification time sets
     * the file's place in the grid.
     */
    private static File picture(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        f.setLastModified(modified);
        return f;
    }

    /** The media store: one row per image path. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;
        @Override public boolean onCreate() {
            // A null path gives an in-memory database that lasts as long as this provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _data text)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("images", columns, where, args, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }
        @Override public int delete(Uri uri, String where, String[] args) {
            return db.delete("images", "_id = ?", new String[] { uri.getLastPathSegment() });
        }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    @Test
    public void deletingKeepsTheListWhileTheGridBindsAndOnlyTheImagesOwnMediaRow() throws Exception {
        // Background work of each AsyncTask runs at once on the thread that executes it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(Media.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/trip");
        dir.mkdirs();
        // This row points at a file in another folder that is never created. It must still be
        // there after the delete.
        File other = new File(Environment.getExternalStorageDirectory(), "Pictures/other/b.jpg");
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, other.getAbsolutePath());
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        RuntimeEnvironment.getApplication().getContentResolver().insert(media, row);
        File newest = picture(dir, "b.jpg", 2000000000000L);
        picture(dir, "a.jpg", 1000000000000L);
        row.put(MediaStore.Images.Media.DATA, newest.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(media, row);

        Intent intent = new Intent().putExtra("directory", dir.getAbsolutePath());
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.PhoneImageGrid);
        // select(null) turns on selection mode, passing null where a button would pass its view.
        gallery.select(null);
        ((GalleryActivity.ThumbnailHolder) grid.getAdapter().getView(0, null, grid).getTag()).checkBox.performClick();
        gallery.delete(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running one task starts the delete without letting later posted work finish. That way
        // the getView call below binds a cell while the list is still being changed.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click starts the delete
        grid.getAdapter().getView(1, null, grid); // the grid binds a cell while the delete runs
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newest.exists());
        assertEquals(1, grid.getAdapter().getCount());
        Cursor rows = gallery.getContentResolver().query(media, null, null, null, null);
        // Only the media row for b.jpg is removed, so the row for the other folder is the one
        // left.
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals(other.getAbsolutePath(), rows.getString(rows.getColumnIndex(MediaStore.Images.Media.DATA)));
    }

    @Test
    public void listsJpegsThenSharesAndDeletesTheSelectedOne() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/trip");
        dir.mkdirs();
        File newest = picture(dir, "b.jpg", 2000000000000L);
        // The upper-case .JPEG extension is still listed, while notes.txt is not, which gives the
        // count of 2 below.
        File older = picture(dir, "a.JPEG", 1000000000000L);
        new File(dir, "notes.txt").createNewFile();

        Intent intent = new Intent().putExtra("directory", dir.getAbsolutePath())
                .putExtra("authorities", "com.garretra.aaspeedometer.fileprovider");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        GridView grid = gallery.findViewById(R.id.PhoneImageGrid);
        assertEquals(2, grid.getAdapter().getCount());

        gallery.select(null);
        View cell = grid.getAdapter().getView(0, null, grid); // the newest picture
        ((GalleryActivity.ThumbnailHolder) cell.getTag()).checkBox.performClick();

        gallery.share(null);
        // The started activity is a chooser, and the SEND intent with the picture URIs is wrapped
        // in its EXTRA_INTENT.
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertEquals("com.garretra.aaspeedometer.fileprovider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith("/Pictures/trip/b.jpg"));

        gallery.delete(null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newest.exists());
        assertTrue(older.exists());
        assertEquals(1, grid.getAdapter().getCount());

        // Once the last one is deleted, select all finds nothing to delete.
        ((GalleryActivity.ThumbnailHolder) grid.getAdapter().getView(0, null, grid).getTag()).checkBox.performClick();
        gallery.delete(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(older.exists());
        gallery.selectAll(null);
        gallery.delete(null);
        // With no pictures left, selecting all and deleting shows the no_photo_selected toast
        // instead of a confirm dialog.
        assertEquals(RuntimeEnvironment.getApplication().getString(StringResources.no_photo_selected), ShadowToast.getTextOfLatestToast());
    }
}
