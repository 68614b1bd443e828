/*
 * Shows a release-notes dialog once per app version code, tracked by a boolean in the default
 * SharedPreferences stored under keyPrefix plus the version code. show returns early when
 * shouldShow finds the flag set. show does not set the flag itself, so callers must call markShown
 * or the dialog reappears on every call.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garretra.middletier.utility.FileUtils;
import com.garretra.middletier.utility.GraphicsUtils;

public class WhatsNewDialog {
    /**
     * The prefix is public and mutable; changing it changes every key, so all versions then count
     * as not yet shown.
     */
    public static String keyPrefix = "whatsnew_";
    private Context context;
    private AlertDialog dialog;

    public WhatsNewDialog(Context context) {
        this.context = context;
    }

    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    public void markShown() {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // With the default prefix, version code 42 gives the key whatsnew_42.
        String key = keyPrefix + pi.versionCode;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    public void show(String title, String okLabel, int whatsNewResource, DialogInterface.OnClickListener onClickListener, int iconResource, int themeResource) {
        if (!shouldShow()) {
            return;
        }

        String message = FileUtils.readRawResource(context, whatsNewResource);
        // Html.fromHtml collapses plain newlines, so each newline becomes two breaks and shows as
        // a blank-line gap between paragraphs.
        message = message.replace("\n", "<br/><br/>");
        TextView view = new TextView(context);
        view.setText(Html.fromHtml(message));
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setClickable(true);
        int vertical = (int) GraphicsUtils.dpToPx(10.0F, context);
        int horizontal = (int) GraphicsUtils.dpToPx(24.0F, context);
        // The bottom padding is doubled, giving 20 dp below against 10 dp above.
        view.setPadding(horizontal, vertical, horizontal, vertical * 2);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeResource);
        builder.setTitle(title);
        builder.setView(view);
        builder.setPositiveButton(okLabel, onClickListener);
        dialog = builder.create();
        dialog.show();
    }

    public boolean shouldShow() {
        // getPackageInfo logs a lookup failure and returns null.
        PackageInfo pi = getPackageInfo();
        String key = keyPrefix + pi.versionCode;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return !prefs.getBoolean(key, false);
    }

}
