/*
 * Opens the system chooser to share a plain-text Play Store link for the given package. The
 * subject and body both start with the localized check_this_out string.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.content.Intent;

import app.resources.StringResources;
import app.resources.text.ResourceStrings;

public class ShareUtils {
    public static void shareApp(Context context, String appPackageName) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Marks this point in the task so the chosen sharing activity is cleared when the task is
        // reset.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, ResourceStrings.getString(StringResources.check_this_out) + "!");
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                ResourceStrings.getString(StringResources.check_this_out) + ":\n\n" + "http://play.google.com/store/apps/details?id=" + appPackageName);
        context.startActivity(Intent.createChooser(sendIntent, ResourceStrings.getString(StringResources.share_app)));
    }
}
