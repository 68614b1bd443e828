/*
 * Builds the sign-up form in code. Six text fields are stacked through addField in call order, the
 * Create button follows them, and the whole column is wrapped in a ScrollView so it can scroll
 * when taller than the screen. Callers reach each widget by the id passed here. The button is
 * created disabled, and nothing in this class enables it.
 */
package com.lorralix.android.transcommusdk;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The sign-up form, built in code: user name (3), password (5), confirmation (7), e-mail (9),
 * first (11) and last name (13), and the Create button (14), disabled until the form is filled.
 */
public final class CreateAccountLayout
{
    private final Context context;

    public CreateAccountLayout(Context context)
    {
        this.context = context;
    }

    public View createView()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);
        // Shared by both password fields. The password variation only masks input when it is ORed
        // with TYPE_CLASS_TEXT, so both parts are combined.
        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        addField(layout, 3, "User name", InputType.TYPE_CLASS_TEXT);
        addField(layout, 5, "Password", password);
        addField(layout, 7, "Confirm password", password);
        addField(layout, 9, "E-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addField(layout, 11, "First name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addField(layout, 13, "Last name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        Button create = new Button(context);
        create.setId(14);
        create.setText("Create account");
        create.setEnabled(false);
        layout.addView(create);
        // A ScrollView takes a single direct child, so the fields are gathered in the LinearLayout
        // first and only that layout is added.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        return scrollView;
    }

    /**
     * Creates one EditText with the given id, hint and input type and appends it to layout; the
     * order of calls fixes the order on screen.
     */
    private void addField(LinearLayout layout, int id, String hint, int inputType)
    {
        EditText field = new EditText(context);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(inputType);
        layout.addView(field);
    }
}
