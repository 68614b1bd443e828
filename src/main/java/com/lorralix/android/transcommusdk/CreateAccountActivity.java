/*
 * Registration form for a new account. One watcher turns the create button on only while all six
 * fields are filled and the email has a valid shape. A click runs stricter rules in a fixed order
 * and reports the first one that fails. If all pass, a background thread calls createAccount, and
 * the result is posted back to the UI thread through a Handler. On success the credentials are
 * stored and the activity returns RESULT_OK.
 */
package com.lorralix.android.transcommusdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorralix.client.api.TranslationClient;
import com.lorralix.client.api.exceptions.AccountExistsException;
import com.lorralix.client.api.exceptions.InvalidInputException;
import com.lorralix.android.transcommusdk.storage.TransCommuStorage;

import java.io.IOException;
import java.util.regex.Pattern;

public final class CreateAccountActivity extends Activity
{
    /**
     * One watcher is shared by all six fields, and it re-reads every field on each change. Editing
     * any field, including clearing it, therefore re-evaluates the button.
     */
    private TextWatcher fieldWatcher = new TextWatcher()
    {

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
            String confirmation = confirmPasswordField.getText().toString();
            String email = emailField.getText().toString();
            String firstName = firstNameField.getText().toString();
            String lastName = lastNameField.getText().toString();
            boolean complete;
            if(Pattern.matches("^[a-zA-Z0-9._%-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$", email) && !username.equals("") && !password.equals("") && !confirmation.equals("") && !email.equals("") && !firstName.equals("") && !lastName.equals(""))
                complete = true;
            else
                complete = false;
            // This only gates the button. The length and character rules are checked again on
            // click.
            createAccountButton.setEnabled(complete);
        }

    };

    EditText usernameField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText emailField;
    EditText firstNameField;
    EditText lastNameField;
    private Button createAccountButton;

    public CreateAccountActivity()
    {
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView((new CreateAccountLayout(this)).createView());
        usernameField = (EditText)findViewById(3);
        passwordField = (EditText)findViewById(5);
        confirmPasswordField = (EditText)findViewById(7);
        emailField = (EditText)findViewById(9);
        firstNameField = (EditText)findViewById(11);
        lastNameField = (EditText)findViewById(13);
        createAccountButton = (Button)findViewById(14);
        // The watcher is attached to every field, so the button state always reflects the whole
        // form, not just the last field edited.
        usernameField.addTextChangedListener(fieldWatcher);
        passwordField.addTextChangedListener(fieldWatcher);
        confirmPasswordField.addTextChangedListener(fieldWatcher);
        emailField.addTextChangedListener(fieldWatcher);
        firstNameField.addTextChangedListener(fieldWatcher);
        lastNameField.addTextChangedListener(fieldWatcher);
        createAccountButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // The checks run in order, and only the first failure is shown. The username must
                // be 5 to 20 characters, then letters and digits only. The password must be 5 to
                // 50 characters, the confirmation must match it, and the email can be at most 50
                // characters. For example, "ab" gives the username length message, and "abc_de"
                // gives the invalid username message.
                final MessageStrings strings = MessageStringsProvider.getStrings();
                String username = usernameField.getText().toString();
                int usernameLength = username.length();
                String errMessage;
                if (usernameLength >= 5 && usernameLength <= 20) {
                    if (!Pattern.matches("^[a-zA-Z0-9]+$", username)) {
                        errMessage = strings.invalidUsernameMessage();
                    } else {
                        String password = passwordField.getText().toString();
                        int passwordLength = password.length();
                        if (passwordLength < 5 || passwordLength > 50) {
                            errMessage = strings.passwordLengthMessage();
                        } else if (!confirmPasswordField.getText().toString().equals(password)) {
                            errMessage = strings.passwordMismatchMessage();
                        } else if (emailField.getText().toString().length() > 50) {
                            errMessage = strings.emailTooLongMessage();
                        }else{
                        	// A null message means every check passed, so the request can go
                        	// ahead.
                        	errMessage = null;
                        }
                    }
                } else {
                    errMessage = strings.usernameLengthMessage();
                }
                    
                if(errMessage != null)
                    DialogHelper.showMessage(CreateAccountActivity.this, errMessage);
                else
                {
                    // The client and dialog are final so the background runnable can capture them.
                    // The dialog stays up until one of the posted outcomes dismisses it.
                    final TranslationClient client = new TranslationClient();
                    final ProgressDialog dialog = ProgressDialog.show(CreateAccountActivity.this, 
                    		strings.createAccountProgressTitle(), 
                    		strings.createAccountProgressMessage());
                    // The Handler is created here on the UI thread, so every runnable posted to it
                    // runs there. That is required because the dialog, storage calls and finish()
                    // touch the UI.
                    final Handler handler = new Handler();
                    // All field values are read on the UI thread before the thread starts. The
                    // background thread then works only with these strings.
                    final String accountUsername = usernameField.getText().toString();
                    final String accountPassword = passwordField.getText().toString();
                    final String accountEmail = emailField.getText().toString();
                    final String accountFirstName = firstNameField.getText().toString();
                    final String accountLastName = lastNameField.getText().toString();
                    Runnable runnable = new Runnable() {

                        public final void run()
                        {
                            try
                            {
                                // This is a blocking network call, which is why it runs on a
                                // separate thread and not in the click handler.
                                client.createAccount(accountUsername, accountPassword, accountEmail, accountFirstName, accountLastName);
                                Runnable onCreatedRunnable = new Runnable() {

                                    public final void run()
                                    {
                                        // The dialog is dismissed before finish(), so it does not
                                        // outlive the activity.
                                        dialog.dismiss();
                                        (new TransCommuStorage(CreateAccountActivity.this)).setUserCredentials(accountUsername, accountPassword);
                                        // RESULT_OK lets LoginActivity finish with success too.
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                };
                                // Credentials are saved only after the server accepts the account.
                                handler.post(onCreatedRunnable);
                            }
                            catch(IOException e) {
                                Runnable onIOExceptionRunnable = new Runnable() {

                                    public final void run()
                                    {
                                        dialog.dismiss();
                                        DialogHelper.showMessage(CreateAccountActivity.this, 
                                        		strings.networkErrorMessage());
                                    }

                                };
                                // On a network failure the form stays open with its input, so the
                                // user can retry.
                                handler.post(onIOExceptionRunnable);
                            }
                            catch(InvalidInputException e) {
                                Runnable onInvalidInputRunnable = new Runnable() {

                                    public final void run()
                                    {
                                        dialog.dismiss();
                                        DialogHelper.showMessage(CreateAccountActivity.this, 
                                        		strings.invalidInputMessage());
                                    }

                                };
                                // The server rejected a field value. Only a general message is
                                // shown, and the form stays open for correction.
                                handler.post(onInvalidInputRunnable);
                            }
                            catch(AccountExistsException e) {
                                Runnable onAccountExistsRunnable = new Runnable() {

                                    public final void run()
                                    {
                                        dialog.dismiss();
                                        DialogHelper.showMessage(CreateAccountActivity.this, 
                                        		strings.accountExistsMessage());
                                    }

                                };
                                // The username is already taken. The activity stays open so a
                                // different one can be entered.
                                handler.post(onAccountExistsRunnable);
                            }
                        }

                    };
                    (new Thread(runnable)).start();
                }
            }

        }
);
    }

}
