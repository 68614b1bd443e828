/*
 * Login screen whose prompt and skip option depend on a reason passed in the starting intent. A
 * login button, enabled only when both fields are filled, checks the credentials on a background
 * thread and posts the outcome back to the UI thread. Success stores the credentials and returns
 * RESULT_OK. A successful registration in CreateAccountActivity also returns RESULT_OK. Skipping
 * returns RESULT_SKIP.
 */
package com.lorralix.android.transcommusdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorralix.client.api.TranslationClient;
import com.lorralix.client.api.exceptions.AuthRequiredException;
import com.lorralix.android.transcommusdk.storage.TransCommuStorage;

import java.io.IOException;

public final class LoginActivity extends Activity
{
    /**
     * The reason codes are read from the LOGIN_REASON_EXTRA int extra, and a missing extra counts
     * as optional.
     */
    public static final int OPTIONAL_LOGIN_REASON = 2;
    public static final int REQUIRED_LOGIN_REASON = 1;
    public static final int INVALID_CREDENTIALS_LOGIN_REASON = 3;
    public static final String LOGIN_REASON_EXTRA = "LoginReason";
    /**
     * This value equals Activity.RESULT_FIRST_USER (1), so it is distinct from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_SKIP = 1;
    private TextView messageView;
    EditText usernameField;
    EditText passwordField;
    Button loginButton;
    private Button registerButton;
    private Button skipButton;

    public LoginActivity()
    {
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView((new LoginLayout(this)).createView());
        messageView = (TextView)findViewById(1);
        usernameField = (EditText)findViewById(3);
        passwordField = (EditText)findViewById(5);
        loginButton = (Button)findViewById(6);
        registerButton = (Button)findViewById(7);
        skipButton = (Button)findViewById(8);
        // If the caller sets no reason, login is treated as optional.
        int loginReason = getIntent().getIntExtra(LOGIN_REASON_EXTRA, OPTIONAL_LOGIN_REASON);
        // Skip is offered only for an optional login. A required login or invalid credentials
        // leave it disabled.
        skipButton.setEnabled(loginReason == OPTIONAL_LOGIN_REASON);
        MessageStrings strings = MessageStringsProvider.getStrings();
        String message = strings.loginPrompt();
        // A required login and invalid credentials replace the default prompt; any other reason
        // keeps it.
        if(loginReason == REQUIRED_LOGIN_REASON)
            message = strings.requiredLoginMessage();
        else
        if(loginReason == INVALID_CREDENTIALS_LOGIN_REASON)
            message = strings.invalidCredentialsMessage();
        messageView.setText(message);
        // The same check is attached to both fields, so editing either one re-evaluates the
        // button.
        usernameField.addTextChangedListener(new TextWatcher() {
            
            public final void afterTextChanged(Editable editable)
            {
            }
            
            public final void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                boolean filled;
                // The button is enabled only when both fields are non-empty. A value made only of
                // spaces still counts as filled.
                if(!username.equals("") && !password.equals(""))
                    filled = true;
                else
                    filled = false;
                loginButton.setEnabled(filled);
            }
            
        });
        passwordField.addTextChangedListener(new TextWatcher() {
            
            public final void afterTextChanged(Editable editable)
            {
            }
            
            public final void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            
            public final void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String username = usernameField.getText().toString();
                String password = passwordField.getText().toString();
                boolean filled;
                if(!username.equals("") && !password.equals(""))
                    filled = true;
                else
                    filled = false;
                loginButton.setEnabled(filled);
            }
            
        });
        loginButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // The values are read on the UI thread before the thread starts. The Handler is
                // created here so that the outcome runnables run on the UI thread.
                final String username = usernameField.getText().toString();
                final String password = passwordField.getText().toString();
                final TranslationClient client = new TranslationClient();
                MessageStrings strings = MessageStringsProvider.getStrings();
                final ProgressDialog dialog = ProgressDialog.show(LoginActivity.this, strings.loginProgressTitle(), strings.loginProgressMessage());
                final Handler handler = new Handler();
                Runnable loginRunnable = new Runnable() {
                    public final void run()
                    {
                        try {
                            // The server returns a token; the typed username is stored with the
                            // password.
                            String token = client.login(username, password).getToken();
                            Runnable successRunnable = new Runnable() {

                                public final void run()
                                {
                                    dialog.dismiss();
                                    (new TransCommuStorage(LoginActivity.this)).setUserCredentials(username, password);
                                    finishWithSuccess();
                                }

                            };
                            handler.post(successRunnable);
                        	
                        } catch (IOException e) {
                        	// A network failure leaves the screen open with the entered values, so
                        	// the user can retry.
                        	Runnable onIOExceptionRunnable = new Runnable() {

                                public final void run()
                                {
                                    dialog.dismiss();
                                    DialogHelper.showMessage(LoginActivity.this,
                                    		MessageStringsProvider.getStrings().networkErrorMessage());
                                }


                            };
                            handler.post(onIOExceptionRunnable);
						} catch(AuthRequiredException e) {
                        	// Rejected credentials show a message. The screen stays open so the
                        	// user can edit the fields and retry.
                        	Runnable onAuthRequiredExceptionRunnable = new Runnable() {
                                
                                public final void run()
                                {
                                    dialog.dismiss();
                                    DialogHelper.showMessage(LoginActivity.this, 
                                    		MessageStringsProvider.getStrings().authRequiredMessage());
                                }


                            };
                            handler.post(onAuthRequiredExceptionRunnable);
						}
                    }

                };
                (new Thread(loginRunnable)).start();
            }

        });
        registerButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // The request code is not checked on return. Only the result code decides what
                // happens next.
                startActivityForResult(new Intent(LoginActivity.this, CreateAccountActivity.class), 0);
            }

        });
        skipButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // RESULT_SKIP tells the caller to go on without a login.
                setResult(RESULT_SKIP);
                finish();
            }

        });
    }

    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled or skipped registration leaves the login screen open.
        if(resultCode == RESULT_OK)
            finishWithSuccess();
    }

    /**
     * Shared by direct login and by a successful registration. The caller sees RESULT_OK either
     * way.
     */
    final void finishWithSuccess()
    {
        setResult(RESULT_OK);
        finish();
    }


}
