package com.lorralix.android.transcommusdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The translation screen, built in code: the segment's source text (6) and current translation
 * (8), the translation field (9) and the optional source text field (19); the Previous (20),
 * Submit (2) and Next (3) buttons; the panels with the user's own translations (12, button 13)
 * and the other users' ones (15, button 16); Report (21) and Close (4). Submit starts disabled,
 * until the translation field holds text.
 */
public final class TranslateLayout
{
    private final Context context;

    public TranslateLayout(Context context)
    {
        this.context = context;
    }

    public View createView()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);
        TextView sourceText = new TextView(context);
        sourceText.setId(6);
        layout.addView(sourceText);
        TextView translationText = new TextView(context);
        translationText.setId(8);
        layout.addView(translationText);
        EditText input = new EditText(context);
        input.setId(9);
        input.setHint("Your translation");
        layout.addView(input);
        // Optional second input with id 19, kept apart from the translation field (id 9).
        EditText secondaryInput = new EditText(context);
        secondaryInput.setId(19);
        secondaryInput.setHint("Source text (optional)");
        layout.addView(secondaryInput);
        LinearLayout buttons = new LinearLayout(context);
        addButton(buttons, 20, "Previous");
        // addButton returns the button, so Submit can be disabled in the same statement. Nothing
        // here enables it again.
        addButton(buttons, 2, "Submit").setEnabled(false);
        addButton(buttons, 3, "Next");
        layout.addView(buttons);
        // Ids 12 and 15 sit on the panels, not the buttons, so each panel can be found and shown
        // or hidden as a whole.
        LinearLayout alternatives = new LinearLayout(context);
        alternatives.setId(12);
        addButton(alternatives, 13, "My translations");
        layout.addView(alternatives);
        LinearLayout suggestions = new LinearLayout(context);
        suggestions.setId(15);
        addButton(suggestions, 16, "Other translations");
        layout.addView(suggestions);
        LinearLayout bottom = new LinearLayout(context);
        addButton(bottom, 21, "Report");
        addButton(bottom, 4, "Close");
        layout.addView(bottom);
        // A ScrollView holds exactly one child, so the whole column goes in as one layout.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        return scrollView;
    }

    /**
     * Buttons are appended in call order, so the order of the calls gives their left-to-right
     * order.
     */
    private Button addButton(LinearLayout parent, int id, String text)
    {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        parent.addView(button);
        return button;
    }
}
