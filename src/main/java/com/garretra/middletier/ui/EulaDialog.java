/*
 * Shows a one-time agreement dialog that cannot be cancelled, with HTML text read from a raw
 * resource, and records acceptance in the default SharedPreferences. showIfNeeded checks
 * shouldShow first, so once OK has stored the flag the dialog stops appearing for the same key. OK
 * saves the flag, dismisses the dialog and then notifies the optional OnAcceptListener. Cancel
 * finishes the host activity instead and leaves the flag unset, so the dialog returns on the next
 * call.
 */
package com.garretra.middletier.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.Misc;
import app.resources.StringResources;
import app.resources.text.ResourceStrings;
import com.garretra.middletier.utility.FileUtils;
import com.garretra.middletier.utility.GraphicsUtils;

public class EulaDialog {
    private Activity activity;
    private String prefix = "eula_";
    /**
     * Acceptance is stored under this key; changing the suffix makes every user see and accept the
     * dialog again.
     */
    private final String preferenceKey = prefix + "20130601";
    private OnAcceptListener acceptListener;

    public EulaDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnAcceptListener(OnAcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }


    public void showIfNeeded(int resource, int theme) {

        if (!shouldShow()) {
            return;
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String message = FileUtils.readRawResource(activity, Misc.eula2);
        TextView view = new TextView(activity);
        view.setText(Html.fromHtml(message));
        // LinkMovementMethod makes the links in the HTML text tappable.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setClickable(true);
        // The padding is 24 dp at the sides and 10 dp at the top and bottom, converted to pixels
        // and truncated to int.
        int horizontal = (int) GraphicsUtils.dpToPx(24.0F, activity);
        int vertical = (int) GraphicsUtils.dpToPx(10.0F, activity);
        view.setPadding(horizontal, vertical, horizontal, vertical);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
        builder.setTitle(ResourceStrings.getString(StringResources.welcome));
        // Because the dialog is not cancellable, a back press or an outside touch cannot skip the
        // choice.
        builder.setCancelable(false);
        builder.setView(view);

        builder.setPositiveButton(ResourceStrings.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(preferenceKey, true);
                // commit writes synchronously, so the flag is stored before the listener runs.
                editor.commit();
                dialog.dismiss();

                if (acceptListener != null) {
                    acceptListener.onAccepted();
                }
            }

        });

        builder.setNegativeButton(ResourceStrings.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });

        builder.create().show();

    }

    public boolean shouldShow() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return !prefs.getBoolean(preferenceKey, false);
    }

}
