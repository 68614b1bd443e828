/*
 * Builds the start screen in code as one vertical column: two labelled spinners, the Translate
 * button and an account panel. The spinners get no adapter here, so they stay empty until a caller
 * fills them. The account panel starts GONE and takes no space until a caller makes it visible.
 * Callers reach each widget through the numeric ids set here.
 */
package com.lorralix.android.transcommusdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The start screen, built in code: the source (2) and target (4) language spinners, the Translate
 * button (5) and the account panel (6) with its label (7) and Logout button (8).
 */
public final class TransCommuLayout
{
    private final Context context;

    public TransCommuLayout(Context context)
    {
        this.context = context;
    }

    public View createView()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);
        // The two caption labels get no id, because only widgets that callers look up are
        // numbered.
        TextView sourceLabel = new TextView(context);
        sourceLabel.setText("Translate from");
        layout.addView(sourceLabel);
        Spinner sourceSpinner = new Spinner(context);
        sourceSpinner.setId(2);
        layout.addView(sourceSpinner);
        TextView targetLabel = new TextView(context);
        targetLabel.setText("Translate into");
        layout.addView(targetLabel);
        Spinner targetSpinner = new Spinner(context);
        targetSpinner.setId(4);
        layout.addView(targetSpinner);
        Button translateButton = new Button(context);
        translateButton.setId(5);
        translateButton.setText("Translate");
        layout.addView(translateButton);
        LinearLayout accountPanel = new LinearLayout(context);
        accountPanel.setId(6);
        // GONE rather than INVISIBLE, so while hidden the panel leaves no blank gap under the
        // Translate button.
        accountPanel.setVisibility(View.GONE);
        TextView accountLabel = new TextView(context);
        accountLabel.setId(7);
        // A width of 0 with weight 1 lets the label take all of the row that the Logout button
        // leaves, which pushes the button to the right end.
        accountPanel.addView(accountLabel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button logoutButton = new Button(context);
        logoutButton.setId(8);
        logoutButton.setText("Log out");
        accountPanel.addView(logoutButton);
        layout.addView(accountPanel);
        return layout;
    }
}
