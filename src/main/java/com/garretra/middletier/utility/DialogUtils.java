/*
 * Builds and immediately shows AppCompat alert dialogs. Each public helper ends in
 * buildAndShowDialog and fills the parameters it does not expose with null, false, or
 * Integer.MIN_VALUE, which means "no icon". showTwoButtonDialog goes through showEmeraldDialog,
 * which fixes the theme to Style.AppCompatLightEmeraldDialog. The returned dialog is already on
 * screen, so a caller can keep it to dismiss it later.
 */
package com.garretra.middletier.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.resources.Style;

public class DialogUtils {
    /**
     * Shows only the custom view, with no title, message, buttons or icon. Whether back or an
     * outside touch closes it is left to flagCancel.
     */
    public static AlertDialog showViewDialog(Context context, View view, boolean flagCancel, int themeResId) {
        return buildAndShowDialog(context, null, null, null, null, view, Integer.MIN_VALUE, null, null, flagCancel, themeResId);
    }

    /**
     * The dialog is not cancelable, and the positive button appears only when a listener is
     * passed. Without a listener, it can be closed only through the view or the returned dialog.
     */
    public static AlertDialog showMessageDialog(Context context, String title, String message, View view, String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, int themeResId) {
        return buildAndShowDialog(context, title, message, positiveButtonText, null, view, Integer.MIN_VALUE, positiveButtonOnClickListener, null, false, themeResId);
    }

    /**
     * Uses the emerald theme and is never cancelable. Pass Integer.MIN_VALUE as imageResourceId
     * for no icon, because 0 is forwarded to setIcon.
     */
    public static AlertDialog showTwoButtonDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText, View view, int imageResourceId, DialogInterface.OnClickListener positiveButtonOnClickListener, DialogInterface.OnClickListener negativeButtonOnClickListener) {
        return showEmeraldDialog(context, title, message, positiveButtonText, negativeButtonText, view, imageResourceId, positiveButtonOnClickListener, negativeButtonOnClickListener, false);
    }

    /**
     * Same as showEmeraldDialog, but the caller picks the theme and the dialog is always
     * non-cancelable.
     */
    public static AlertDialog showThemedDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText, View view, int imageResourceId, DialogInterface.OnClickListener positiveButtonOnClickListener, DialogInterface.OnClickListener negativeButtonOnClickListener,
                                       int themeResId) {
        return buildAndShowDialog(context, title, message, positiveButtonText, negativeButtonText, view, imageResourceId, positiveButtonOnClickListener, negativeButtonOnClickListener, false, themeResId);
    }

    public static AlertDialog showEmeraldDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText, View view, int imageResourceId, DialogInterface.OnClickListener positiveButtonOnClickListener, DialogInterface.OnClickListener negativeButtonOnClickListener,
                                        boolean isCancelable) {
        return buildAndShowDialog(context, title, message, positiveButtonText, negativeButtonText, view, imageResourceId, positiveButtonOnClickListener, negativeButtonOnClickListener, isCancelable, Style.AppCompatLightEmeraldDialog);
    }

    public static AlertDialog buildAndShowDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText, View view, int imageResourceId, DialogInterface.OnClickListener positiveButtonOnClickListener, DialogInterface.OnClickListener negativeButtonOnClickListener,
                                         boolean isCancelable, int themeResId) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context, themeResId);

        // A null title skips setTitle, so no title is set on the builder. The message, by
        // contrast, is passed on even when null.
        if (title != null) builder.setTitle(title);

        builder.setMessage(message);
        builder.setCancelable(isCancelable);

        // Integer.MIN_VALUE is the only value that skips the icon. Any other id, including 0, goes
        // to setIcon.
        if (imageResourceId != Integer.MIN_VALUE) builder.setIcon(imageResourceId);

        // A button is added only when its listener is non-null. Button text without a listener
        // produces no button.
        if (positiveButtonOnClickListener != null) builder.setPositiveButton(positiveButtonText, positiveButtonOnClickListener);

        if (negativeButtonOnClickListener != null) builder.setNegativeButton(negativeButtonText, negativeButtonOnClickListener);

        if (view != null) builder.setView(view);

        // create() and show() both run here, so callers never see an unshown dialog.
        AlertDialog dialog = builder.create();
        dialog.show();

        return dialog;
    }

}
