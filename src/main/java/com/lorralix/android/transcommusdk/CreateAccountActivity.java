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

/**
 * Sign-up form that checks the fields locally, creates the account off the UI thread and stores
 * the credentials on success.
 */
public final class CreateAccountActivity extends Activity
{
    private TextWatcher fieldWatcher = new TextWatcher()
    {

        public final void afterTextChanged(Editable editable)
        {
        }

        public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
        {
        }

        // Every field shares this watcher, so any edit recomputes whether the button can be
        // enabled.
        public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
        {
            String s = usernameField.getText().toString();
            String s1 = passwordField.getText().toString();
            String s2 = confirmPasswordField.getText().toString();
            String s3 = emailField.getText().toString();
            String s4 = firstNameField.getText().toString();
            String s5 = lastNameField.getText().toString();
            boolean flag;
            if(Pattern.matches("^[a-zA-Z0-9._%-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$", s3) && !s.equals("") && !s1.equals("") && !s2.equals("") && !s3.equals("") && !s4.equals("") && !s5.equals(""))
                flag = true;
            else
                flag = false;
            createAccountButton.setEnabled(flag);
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
        // These ids are the ones CreateAccountLayout assigns in code; they must stay in step with
        // that layout.
        usernameField = (EditText)findViewById(3);
        passwordField = (EditText)findViewById(5);
        confirmPasswordField = (EditText)findViewById(7);
        emailField = (EditText)findViewById(9);
        firstNameField = (EditText)findViewById(11);
        lastNameField = (EditText)findViewById(13);
        createAccountButton = (Button)findViewById(14);
        usernameField.addTextChangedListener(fieldWatcher);
        passwordField.addTextChangedListener(fieldWatcher);
        confirmPasswordField.addTextChangedListener(fieldWatcher);
        emailField.addTextChangedListener(fieldWatcher);
        firstNameField.addTextChangedListener(fieldWatcher);
        lastNameField.addTextChangedListener(fieldWatcher);
        createAccountButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // Checks run in a fixed order and only the first failure is shown.
                MessageStrings messagestrings = MessageStringsProvider.getStrings();
                String s = usernameField.getText().toString();
                int i = s.length();
                String errMessage;
                // Username must be 5 to 20 characters, for example "abcde" passes and "abcd"
                // fails.
                if (i >= 5 && i <= 20) {
                    // Only ASCII letters and digits are allowed in the username.
                    if (!Pattern.matches("^[a-zA-Z0-9]+$", s)) {
                        errMessage = messagestrings.invalidUsernameMessage();
                    } else {
                        String s1 = passwordField.getText().toString();
                        int j = s1.length();
                        // Password must be 5 to 50 characters.
                        if (j < 5 || j > 50) {
                            errMessage = messagestrings.passwordLengthMessage();
                        } else if (!confirmPasswordField.getText().toString().equals(s1)) {
                            errMessage = messagestrings.passwordMismatchMessage();
                        } else if (emailField.getText().toString().length() > 50) {
                            errMessage = messagestrings.emailTooLongMessage();
                        }else{
                        	errMessage = null;
                        }
                    }
                } else {
                    errMessage = messagestrings.usernameLengthMessage();
                }
                    
                if(errMessage != null)
                    DialogHelper.showMessage(CreateAccountActivity.this, errMessage);
                else
                {
                    final TranslationClient client;
                    client = new TranslationClient();
                    final MessageStrings messagestrings_ = MessageStringsProvider.getStrings();
                    final ProgressDialog dialog = ProgressDialog.show(CreateAccountActivity.this, 
                    		messagestrings_.createAccountProgressTitle(), 
                    		messagestrings_.createAccountProgressMessage());
                    final Handler handler = new Handler();
                    // Values are copied into finals so the worker thread does not read the views.
                    final String s2 = usernameField.getText().toString();
                    final String s3 = passwordField.getText().toString();
                    final String s4 = emailField.getText().toString();
                    final String s5 = firstNameField.getText().toString();
                    final String s6 = lastNameField.getText().toString();
                    // The network call runs on a new thread; results are posted back through a
                    // Handler made on the UI thread.
                    Runnable runnable = new Runnable() {

                        public final void run()
                        {
                            try
                            {
                                (client).createAccount(s2, s3, s4, s5, s6);
                                Runnable runnable1 = new Runnable() {

                                    public final void run()
                                    {
                                        dialog.dismiss();
                                        (new TransCommuStorage(CreateAccountActivity.this)).setUserCredentials(s2, s3);
                                        // RESULT_OK (-1) lets LoginActivity finish with success
                                        // too.
                                        setResult(-1);
                                        finish();
                                    }

                                };
                                (handler).post(runnable1);
                            }
                            catch(IOException e) {
                                Runnable onIOExceptionRunnable = new Runnable() {

                                    public final void run()
                                    {
                                        dialog.dismiss();
                                        DialogHelper.showMessage(CreateAccountActivity.this, 
                                        		messagestrings_.networkErrorMessage());
                                    }

                                };
                                (handler).post(onIOExceptionRunnable);
                            }
                            catch(InvalidInputException e) {
                                Runnable onInvalidInputRunnable = new Runnable() {

                                    public final void run()
                                    {
                                        dialog.dismiss();
                                        DialogHelper.showMessage(CreateAccountActivity.this, 
                                        		messagestrings_.invalidInputMessage());
                                    }

                                };
                                (handler).post(onInvalidInputRunnable);
                            }
                            catch(AccountExistsException e) {
                                Runnable onAccountExistsRunnable = new Runnable() {

                                    public final void run()
                                    {
                                        dialog.dismiss();
                                        DialogHelper.showMessage(CreateAccountActivity.this, 
                                        		messagestrings_.accountExistsMessage());
                                    }

                                };
                                (handler).post(onAccountExistsRunnable);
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
