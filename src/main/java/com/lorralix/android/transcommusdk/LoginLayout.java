/*
 * Builds the login screen in code as one vertical column: a message text, the user name and
 * password fields, then three buttons, each tagged with the numeric id callers use to find it.
 * Login is created disabled, and enabling it is left to whoever watches the two fields.
 */
package com.lorralix.android.transcommusdk;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The login screen, built in code: the message (1), the user name (3) and password (5) fields and
 * the Login (6), Register (7) and Skip (8) buttons. Login starts disabled, until both fields hold
 * text.
 */
public final class LoginLayout
{
    private final Context context;

    public LoginLayout(Context context)
    {
        this.context = context;
    }

    public View createView()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);
        // No text is set here; the message stays empty until the code showing the screen fills it.
        TextView message = new TextView(context);
        message.setId(1);
        layout.addView(message);
        EditText username = new EditText(context);
        username.setId(3);
        username.setHint("User name");
        // setSingleLine keeps the user name on one line, so Enter does not insert a newline.
        username.setSingleLine();
        layout.addView(username);
        EditText password = new EditText(context);
        password.setId(5);
        password.setHint("Password");
        // Text class ORed with the password variation makes the field mask what is typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(password);
        Button login = new Button(context);
        login.setId(6);
        login.setText("Log in");
        login.setEnabled(false);
        // All three buttons go into the vertical layout itself, so they stack under the fields
        // instead of sharing a row.
        layout.addView(login);
        Button register = new Button(context);
        register.setId(7);
        register.setText("Create account");
        layout.addView(register);
        Button skip = new Button(context);
        skip.setId(8);
        skip.setText("Skip");
        layout.addView(skip);
        return layout;
    }
}
