/*
 * Entry screen that needs an application code from the starting intent. It fetches the translation
 * options on a background thread and fills the source and target spinners from them. The translate
 * button either opens LoginActivity first, when no credentials are stored, or starts
 * TranslateActivity with the selected option ids. An account panel shows the stored user and is
 * refreshed on resume and after logout.
 */
package com.lorralix.android.transcommusdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorralix.client.api.TranslationClient;
import com.lorralix.client.api.exceptions.TranslationRejectedException;
import com.lorralix.client.api.model.TranslationOption;
import com.lorralix.client.api.model.TranslationOptions;
import com.lorralix.android.transcommusdk.storage.TransCommuStorage;
import com.lorralix.android.transcommusdk.storage.UserCredentialsEntry;

import java.io.IOException;

public final class TransCommuActivity extends Activity
{
    /**
     * This extra must be a non-empty string, or onCreate throws MissingApplicationCodeException.
     */
    public static final String APPLICATION_CODE_EXTRA = "ApplicationCode";
    Spinner sourceSpinner;
    Spinner targetSpinner;
    private Button translateButton;
    private View accountPanel;
    private Button logoutButton;
    private TextView accountLabel;
    /**
     * Assigned on the background thread once the fetch succeeds, then read on the UI thread. It
     * stays null until then.
     */
    TranslationOptions translationOptions;
    /**
     * Mirrors storage as of the last refresh. Null means no stored login, which makes the
     * translate button go through LoginActivity.
     */
    UserCredentialsEntry userCredentials;
    TransCommuStorage storage;

    public TransCommuActivity()
    {
    }

    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        storage = new TransCommuStorage(this);
        setContentView((new TransCommuLayout(this)).createView());
        sourceSpinner = (Spinner)findViewById(2);
        targetSpinner = (Spinner)findViewById(4);
        translateButton = (Button)findViewById(5);
        accountPanel = findViewById(6);
        accountLabel = (TextView)findViewById(7);
        logoutButton = (Button)findViewById(8);
        translateButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // The check uses the value cached by refreshAccountView. That method runs on every
                // resume and after logout.
                if(userCredentials == null)
                {
                    Intent intent = new Intent(TransCommuActivity.this, LoginActivity.class);
                    // Login is required unless the options mark it as optional
                    int loginReason;
                    if(translationOptions.isLoginOptional())
                        loginReason = LoginActivity.OPTIONAL_LOGIN_REASON;
                    else
                        loginReason = LoginActivity.REQUIRED_LOGIN_REASON;
                    intent.putExtra(LoginActivity.LOGIN_REASON_EXTRA, loginReason);
                    // Request code 1 marks the login request. It is the only request that
                    // onActivityResult acts on.
                    startActivityForResult(intent, 1);
                } else
                {
                    startTranslation();
                }
            }

        });
        logoutButton.setOnClickListener(new android.view.View.OnClickListener() {

            public final void onClick(View view)
            {
                // The credentials are deleted first, then the view is refreshed. This hides the
                // panel and clears userCredentials, so the next translate goes through login.
                storage.deleteUserCredentials();
                refreshAccountView();
            }

        });
        final String applicationCode = getIntent().getStringExtra(APPLICATION_CODE_EXTRA);
        // Both a missing extra and an empty string abort here, before any network work starts.
        if(applicationCode == null || applicationCode.equals(""))
            throw new MissingApplicationCodeException("No application code found in the intent that started the TransCommu activity");
        // The progress dialog covers the fetch. The success, network error and rejection paths
        // each dismiss it.
        final ProgressDialog dialog = ProgressDialog.show(this, MessageStringsProvider.getStrings().translationProgressTitle(), MessageStringsProvider.getStrings().translationProgressMessage());
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {

            public final void run()
            {
                // The application code is passed to the client. startTranslation later takes the
                // code from the returned options, not from the intent.
                TranslationClient client = new TranslationClient(applicationCode);
                try
                {
                    translationOptions = client.fetchTranslationOptions();
                    Runnable successRunnable = new Runnable() {
                        

                        public final void run()
                        {
                            // If either side has no options, the user sees a message, and
                            // confirming it cancels and finishes the activity.
                            if (translationOptions.getSourceOptions().length==0 || translationOptions.getTargetOptions().length==0)
                            {
                            	
                                DialogHelper.showMessage(TransCommuActivity.this, 
                                		MessageStringsProvider.getStrings().noTranslationsMessage(), new DialogHelper.Callback() {
                                    
                                    public final void onConfirmed()
                                    {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }

                                });
                            } 
                            // The spinners are filled in array order, so spinner position i
                            // matches options[i]. startTranslation depends on this.
                            populateSpinner(translationOptions.getSourceOptions(), sourceSpinner);
                            populateSpinner(translationOptions.getTargetOptions(), targetSpinner);
                            dialog.dismiss();
                        }

                    };
                    handler.post(successRunnable);
                }catch(IOException e) {
                	// A network failure cannot be retried here. Confirming the message returns
                	// RESULT_CANCELED to the caller.
                	Runnable handleIOExceptionRunnable = new Runnable() {

                        public final void run()
                        {
                            dialog.dismiss();
                            DialogHelper.showMessage(TransCommuActivity.this, 
                            		MessageStringsProvider.getStrings().networkErrorMessage(), 
                                 new DialogHelper.Callback() {

                                public final void onConfirmed()
                                {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }

                            }
);
                        }

                    };
                    handler.post(handleIOExceptionRunnable);
                } catch (TranslationRejectedException e) {
                	
                	// A rejection from the server also ends the activity with RESULT_CANCELED once
                	// the user confirms.
                	Runnable handleTranslationRejectedRunnable = new Runnable() {

                        public final void run()
                        {
                            dialog.dismiss();
                            DialogHelper.showMessage(TransCommuActivity.this, 
                            		MessageStringsProvider.getStrings().translationRejectedMessage(), 
                                 new DialogHelper.Callback() {

                                public final void onConfirmed()
                                {
                                    setResult(RESULT_CANCELED);
                                    TransCommuActivity.this.finish();
                                }

                            }
);
                        }

                    };
                    handler.post(handleTranslationRejectedRunnable);
				}

            }

        };
        (new Thread(runnable)).start();
    }

    /**
     * Storage is read again each time, so this picks up credentials saved by LoginActivity or
     * CreateAccountActivity.
     */
    final void refreshAccountView()
    {
        userCredentials = storage.getUserCredentials();
        if(userCredentials == null)
        {
            // Gone, so the hidden panel takes no space.
            accountPanel.setVisibility(View.GONE);
        } else
        {
            String username = userCredentials.getUsername();
            // For example, the user "anna" is shown as the logged-in label, a single space, then
            // "anna".
            accountLabel.setText(MessageStringsProvider.getStrings().loggedInLabel() + " " + username);
            accountPanel.setVisibility(View.VISIBLE);
        }
    }

    protected final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the login request continues: RESULT_OK after login or RESULT_SKIP after skipping.
        if(requestCode == 1 && (resultCode == RESULT_OK || resultCode == LoginActivity.RESULT_SKIP))
            startTranslation();
    }

    /**
     * The selected positions are mapped back to option ids. For example, source position 2 sends
     * getSourceOptions()[2].getId().
     */
    final void startTranslation()
    {
        int sourcePosition = sourceSpinner.getSelectedItemPosition();
        int sourceId = translationOptions.getSourceOptions()[sourcePosition].getId();
        int targetPosition = targetSpinner.getSelectedItemPosition();
        int targetId = translationOptions.getTargetOptions()[targetPosition].getId();
        Intent intent = new Intent(this, TranslateActivity.class);
        intent.putExtra(TranslateActivity.SOURCE_TRANSLATION_ID_EXTRA, sourceId);
        intent.putExtra(TranslateActivity.TARGET_TRANSLATION_ID_EXTRA, targetId);
        intent.putExtra(TranslateActivity.APPLICATION_CODE_EXTRA, translationOptions.getApplicationCode());
        // Request code 2 marks the translation. onActivityResult takes no action for it.
        startActivityForResult(intent, 2);
    }

    protected final void onResume()
    {
        // Runs on every resume, including the return from login, so the account panel and
        // userCredentials reflect any newly stored login.
        refreshAccountView();
        super.onResume();
    }
    /**
     * Only the option names are shown. Their order matches the options array, which keeps
     * positions aligned with ids.
     */
    final void populateSpinner(TranslationOption[] options, Spinner spinner)
    {
        int count = options.length;
        String[] names = new String[count];
        for(int i = 0; i < count; i++)
            names[i] = options[i].getName();

        // The same dropdown item layout is used for the spinner and its list.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names);
        spinner.setAdapter(adapter);
    }


}
