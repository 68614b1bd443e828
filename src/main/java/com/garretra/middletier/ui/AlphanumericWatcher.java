/*
 * A TextWatcher that restricts input to letters, digits, underscores and hyphens by checking only
 * the final character after each change and deleting it when it fails that test.
 */
package com.garretra.middletier.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class AlphanumericWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        String text = s.toString();
        int len = text.length();

        if (len == 0) {
            return;
        }

        // Only the last character is examined, so each keystroke is validated as it arrives.
        int pos = len - 1;

        // Drop the last typed character unless it is a letter, digit, '_' or '-'
        char c = text.charAt(pos);
        if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
            // Editing the Editable inside afterTextChanged runs this watcher again on the
            // shortened text.
            s.delete(pos, len);
        }

    }

}
