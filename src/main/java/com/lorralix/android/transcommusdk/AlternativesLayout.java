/*
 * Builds the picker's view tree in code on each createView call, with no layout resource. The
 * numeric ids set here are what callers pass to findViewById, so changing one breaks every lookup
 * that still uses the old number. No click listeners are attached here.
 */
package com.lorralix.android.transcommusdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The picker shown for a segment's translations, built in code: the source text (5), the
 * translation (7) and the Previous (2) and Next (3) buttons.
 */
public final class AlternativesLayout
{
    private final Context context;

    public AlternativesLayout(Context context)
    {
        this.context = context;
    }

    public View createView()
    {
        // setPadding takes raw pixels, so these 16s are not scaled for screen density.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);
        TextView sourceText = new TextView(context);
        sourceText.setId(5);
        layout.addView(sourceText);
        TextView translationText = new TextView(context);
        translationText.setId(7);
        layout.addView(translationText);
        // The button row keeps LinearLayout's default horizontal orientation, so Previous sits to
        // the left of Next.
        LinearLayout buttons = new LinearLayout(context);
        Button previous = new Button(context);
        previous.setId(2);
        previous.setText("Previous");
        buttons.addView(previous);
        Button next = new Button(context);
        next.setId(3);
        next.setText("Next");
        buttons.addView(next);
        layout.addView(buttons);
        return layout;
    }
}
