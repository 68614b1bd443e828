/*
 * Shows a themed dialog that holds a single EditText prefilled with the current value; after a
 * button click, callers read the typed text back through getInputText.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garretra.middletier.utility.DialogUtils;

public class InputDialog {
    Context context;
    EditText input;

    public InputDialog(Context context) {
        this.context = context;
    }

    /**
     * This reads the field created by the latest showDialog, so showDialog must be called first or
     * input is still null.
     */
    public String getInputText() {
        return input.getText().toString();
    }

    public void showDialog(String title, String message, String positiveButtonText, String negativeButtonText, String currentChoice, final DialogInterface.OnClickListener positiveListener,
                           final DialogInterface.OnClickListener negativeListener, TextWatcher watcher, Integer themeId) {

        input = new EditText(context);
        input.setText(currentChoice);
        // An optional watcher, such as AlphanumericWatcher, can filter or react to typing.
        if (watcher != null) {
            input.addTextChangedListener(watcher);
        }

        DialogUtils.showThemedDialog(context, title, message, positiveButtonText, negativeButtonText, input, Integer.MIN_VALUE, positiveListener, negativeListener, themeId);
    }
}
