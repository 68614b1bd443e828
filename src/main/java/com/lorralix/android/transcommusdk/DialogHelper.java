package com.lorralix.android.transcommusdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows the SDK's messages in a dialog with an OK button.
 */
public final class DialogHelper
{
    /**
     * Told when the user confirms a message with OK and when its dialog is gone; a screen
     * overrides the one it needs.
     */
    public static abstract class Callback
    {
        public void onConfirmed()
        {
        }

        public void onDismissed()
        {
        }
    }

    private DialogHelper()
    {
    }

    /**
     * With no callback the dialog stays cancelable and nobody is told how it closed.
     */
    public static void showMessage(Activity activity, String message)
    {
        showMessage(activity, message, null);
    }

    /**
     * With a callback the message can only be closed with OK, so the callback always runs.
     */
    public static void showMessage(Activity activity, String message, final Callback callback)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            // Runs on OK whether or not there is a callback, so the null check must stay.
            public void onClick(DialogInterface dialog, int which)
            {
                if (callback != null)
                    callback.onConfirmed();
            }

        });
        // Only with a callback is cancelling turned off and a dismiss listener set.
        if (callback != null)
        {
            builder.setCancelable(false);
            // OK also dismisses the dialog, so after OK both onConfirmed and onDismissed run.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog)
                {
                    callback.onDismissed();
                }

            });
        }
        builder.show();
    }
}
