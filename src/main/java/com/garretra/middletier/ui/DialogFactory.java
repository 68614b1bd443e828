/*
 * Builds single-button alert dialogs by delegating to DialogUtils. Each method passes a title, a
 * message and positive-button text, leaves the negative text, the custom view and the second
 * listener null, and returns the AlertDialog that DialogUtils hands back.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.garretra.middletier.utility.DialogUtils;

public class DialogFactory {
    Context context;

    public DialogFactory(Context context) {
        this.context = context;
    }

    public AlertDialog createMessage(String title, String message, String positiveButtonText) {
        // The empty listener gives the positive button no action of its own.
        return DialogUtils.showTwoButtonDialog(context, title, message, positiveButtonText, null, null, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, null);
    }

    public AlertDialog createWithIcon(String title, String message, String positiveButtonText, int iconId) {
        // This works like createMessage but goes through showThemedDialog, passing iconId as its
        // last argument, the slot MessageDialogs fills with a theme id.
        return DialogUtils.showThemedDialog(context, title, message, positiveButtonText, null, null, Integer.MIN_VALUE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, null, iconId);
    }

    public AlertDialog createWithListener(String title, String message, String positiveButtonText, DialogInterface.OnClickListener onClickListener, int iconId) {
        // The caller's listener replaces the empty one, so a positive click can run caller code.
        return DialogUtils.showThemedDialog(context, title, message, positiveButtonText, null, null, Integer.MIN_VALUE, onClickListener, null, iconId);
    }

}
