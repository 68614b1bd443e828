/*
 * Opens the crash screen with a stack trace extra and checks that txtCrash shows it word for word.
 * The send button must start a chooser wrapping a SENDTO intent with the trace as its text, and
 * the exit button must finish the activity.
 */
package com.garretra.middletier.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.garretra.aaspeedometer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashActivityTest {
    @Test
    public void showsTheStackTraceAndSendsIt() {
        String trace = "java.lang.IllegalStateException: boom\n\tat Speed.run(Speed.java:1)";
        CrashActivity crash = Robolectric.buildActivity(CrashActivity.class, new Intent().putExtra("stacktrace", trace)).setup().get();
        assertEquals(trace, ((TextView) crash.findViewById(R.id.txtCrash)).getText().toString());

        crash.findViewById(R.id.btnSend).performClick();
        // The started intent is a chooser, and the mail intent is the one wrapped in its
        // EXTRA_INTENT.
        Intent mail = shadowOf(crash).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(trace, mail.getStringExtra(Intent.EXTRA_TEXT));

        crash.findViewById(R.id.btnExit).performClick();
        assertTrue(crash.isFinishing());
    }
}
