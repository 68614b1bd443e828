package com.garretra.middletier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.R;

import java.io.File;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private static File picture(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void listsJpegsThenSharesAndDeletesTheSelectedOne() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/trip");
        dir.mkdirs();
        File newest = picture(dir, "b.jpg", 2000000000000L);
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
    }
}
