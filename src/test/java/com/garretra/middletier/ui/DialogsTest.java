/*
 * Drives the shared dialogs inside a Robolectric activity and checks when each one appears and
 * what it reports. The EULA and what's-new dialogs must stop appearing once accepted. The loading
 * dialog must report done once even when timer ticks pile up. Rating taps must open the store page
 * only for four or five stars. Both title bar views must show the attributes they are given.
 */
package com.garretra.middletier.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.aaspeedometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Taps OK on the most recent dialog, then drains the main looper so callbacks posted by the
     * click run before the test goes on.
     */
    private static AlertDialog okLatest() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void eulaAndWhatsNewShowOnlyUntilAccepted() {
        EulaDialog eula = new EulaDialog(activity);
        boolean[] accepted = { false };
        eula.setOnAcceptListener(() -> accepted[0] = true);
        eula.showIfNeeded(0, R.style.AppCompatLightEmeraldDialog);
        // The EULA text sits in the first child of the dialog's custom view container.
        TextView text = (TextView) ((ViewGroup) okLatest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("License agreement"));
        assertTrue(accepted[0]);
        // Acceptance was recorded by the first OK, so this call shows nothing and the shown-dialog
        // count stays at 1.
        eula.showIfNeeded(0, R.style.AppCompatLightEmeraldDialog);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        final WhatsNewDialog news = new WhatsNewDialog(activity);
        DialogInterface.OnClickListener markShown = (d, w) -> news.markShown();
        news.show("New", "OK", R.raw.eula2, markShown, 0, R.style.AppCompatLightEmeraldDialog);
        okLatest();
        news.show("New", "OK", R.raw.eula2, markShown, 0, R.style.AppCompatLightEmeraldDialog);
        // The count is the EULA plus one what's-new dialog. The second show is skipped because
        // markShown ran from the first OK and stored "whatsnew_1" as true.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("whatsnew_1", false));
    }

    @Test
    public void loadingDialogReportsDoneOnceThoughTicksQueueUp() throws Exception {
        LoadingDialog loading = new LoadingDialog(activity);
        int[] calls = { 0, 0 };
        loading.setDoneChecker(() -> true);
        loading.setCallback(new LoadingCallback() {
            @Override public void onTimeout() { calls[1]++; }
            @Override public void onDone() { calls[0]++; }
        });
        loading.show("Waiting for GPS", null);
        // The sleep lets several timer ticks queue on the main looper before it is drained. The
        // done checker always answers true, so every queued tick would find the work done, yet
        // onDone must run once and onTimeout never.
        Thread.sleep(400); // the main thread is busy while the timer ticks
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
    }

    @Test
    public void fourOrFiveStarsOpenTheStorePage() {
        // The ids are in star order, so loop index i means i + 1 stars.
        int[] stars = { R.id.imageButton1Star, R.id.imageButton2Star, R.id.imageButton3Star, R.id.imageButton4Star, R.id.imageButton5Star };
        for (int i = 0; i < 5; i++) {
            // Each round uses its own preference key, "rated" + i, so an earlier rating does not
            // stop the dialog from showing again.
            new RatingDialog(activity, "org.example.app", "rated" + i).show(0, R.style.AppCompatLightEmeraldDialog);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(stars[i]).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rated" + i, false));
            Intent store = shadowOf(activity).getNextStartedActivity();
            // One to three stars close the dialog and only store the rated flag. Four or five
            // stars also start a view of the store details page for the package given to the
            // dialog.
            if (i < 3) {
                assertNull(store);
            } else {
                assertEquals("market://details?id=org.example.app", store.getDataString());
            }
        }
    }

    @Test
    public void titleBarsShowTheirAttributes() {
        // The same attribute set goes to both title bar classes. The icon is checked by the
        // resource id its drawable was created from, not by comparing images.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.barTitle, "Trips")
                .addAttribute(R.attr.iconSrc, "@drawable/ic_star").build();
        for (ViewGroup bar : new ViewGroup[] { new TitleBar(activity, attrs), new TitleBarMaterialDark(activity, attrs) }) {
            assertEquals("Trips", ((TextView) bar.findViewById(R.id.textViewTitle)).getText().toString());
            ImageView icon = bar.findViewById(R.id.imageViewIcon);
            assertEquals(R.drawable.ic_star, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
