/*
 * Shows two-button dialogs through DialogUtils with no custom view. showConfirm uses the platform
 * OK and Cancel strings with a theme. showChoice takes the caller's button text and no theme.
 * showCustom takes the caller's text, both listeners and a theme.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.resources.text.ResourceStrings;
import com.garretra.middletier.utility.DialogUtils;

public class MessageDialogs {
    Context context;

    public MessageDialogs(Context context) {
        this.context = context;
    }

    public void showConfirm(String title, String message, DialogInterface.OnClickListener onOKClickListener, Integer themeId) {
        // The empty negative listener leaves Cancel with no action of its own, and only the OK
        // listener runs caller code.
        DialogUtils.showThemedDialog(context, title, message, ResourceStrings.getString(android.R.string.ok), ResourceStrings.getString(android.R.string.cancel), null, Integer.MIN_VALUE, onOKClickListener, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, themeId);
    }

    public void showChoice(String title, String message, String okText, String cancelText, DialogInterface.OnClickListener yesHandler) {
        // Only yesHandler is caller code; the negative button gets an empty listener and no theme
        // is passed.
        DialogUtils.showTwoButtonDialog(context, title, message, okText, cancelText, null, Integer.MIN_VALUE, yesHandler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }

    /**
     * themeId is the dialog's theme, as in showConfirm; the dialog has no icon.
     */
    public void showCustom(String title, String message, String okText, String cancelText, DialogInterface.OnClickListener yesHandler, DialogInterface.OnClickListener noHandler, int themeId) {
        DialogUtils.showThemedDialog(context, title, message, okText, cancelText, null, Integer.MIN_VALUE, yesHandler, noHandler, themeId);
    }

}
