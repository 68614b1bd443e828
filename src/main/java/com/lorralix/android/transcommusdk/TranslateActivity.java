/*
 * Shows downloaded translation segments one at a time and lets the user type and submit a
 * translation for each. onCreate builds the layout, wires the buttons, reads the ids and
 * application code from the intent and creates the client. loadSegments then fetches segments on a
 * worker thread and posts the result back to the UI thread through a Handler. The segments and
 * segmentIndex fields are shared by navigation, showCurrentSegment and submitTranslation, and the
 * index wraps at both ends. A submit runs on a worker thread; success appends the entry locally
 * and advances, and a missing login opens the login screen and retries the submit when it returns
 * OK.
 */
package com.lorralix.android.transcommusdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorralix.android.transcommusdk.DialogHelper.Callback;
import com.lorralix.transcommu.client.TranslationClient;
import com.lorralix.transcommu.client.exceptions.AccessDeniedException;
import com.lorralix.transcommu.client.exceptions.AuthRequiredException;
import com.lorralix.transcommu.client.exceptions.InvalidInputException;
import com.lorralix.transcommu.client.exceptions.ServiceUnavailableException;
import com.lorralix.transcommu.client.exceptions.TranslationRejectedException;
import com.lorralix.transcommu.client.model.Translation;
import com.lorralix.transcommu.client.model.TranslationSegment;
import com.lorralix.android.transcommusdk.storage.TransCommuStorage;
import com.lorralix.android.transcommusdk.storage.UserCredentialsEntry;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The screen must be started with a non-empty application code extra; the two id extras fall back
 * to 0 when absent.
 */
public final class TranslateActivity extends Activity {

    /**
     * Intent extra keys read in onCreate: the application code is read as a String and the two ids
     * as ints.
     */
    public  static final String APPLICATION_CODE_EXTRA =
            "ApplicationCode";

    public  static final String SOURCE_TRANSLATION_ID_EXTRA =
            "SourceTranslationId";

    public  static final String TARGET_TRANSLATION_ID_EXTRA =
            "TargetTranslationId";

    /*
     *  Views
     */
    private TextView    sourceText;
    private TextView    translationText;
    EditText            inputField;
    private EditText    secondaryInputField;
    private Button      closeButton;
    private Button      nextButton;
    private Button      previousButton;
    Button              submitButton;
    private Button      reportButton;
    private View        alternativesView;
    private View        suggestionsView;
    private Button      showAlternativesButton;
    private Button      showSuggestionsButton;
    /**
     * Rebuilt by showCurrentSegment for every segment, and null when the segment has no entries of
     * that kind, which the show buttons check before calling show.
     */
    AlertDialog         suggestionsDialog;
    AlertDialog         alternativesDialog;

    /*
     *  Intent data
     */
    int                 sourceTranslationId;
    int                 targetTranslationId;
    private String      applicationCode;

    /*
     *  Client and downloaded data
     */
    TranslationClient   translationClient;
    /**
     * After a load, segmentIndex always points into segments, because next and previous both wrap
     * at the ends.
     */
    TranslationSegment[]    segments;
    int                 segmentIndex;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TranslateLayout layout = new TranslateLayout(this);
        View view = layout.createView();

        setContentView(view);

        // Each view is looked up by the numeric id the layout object gave it, so these ids have to
        // match the ones used when the layout built its view tree.
        sourceText = (TextView) findViewById(6);
        translationText = (TextView) findViewById(8);
        inputField = (EditText) findViewById(9);
        secondaryInputField = (EditText) findViewById(19);
        closeButton = (Button) findViewById(4);
        nextButton = (Button) findViewById(3);
        previousButton = (Button) findViewById(20);
        submitButton = (Button) findViewById(2);
        reportButton = (Button) findViewById(21);
        alternativesView = findViewById(12);
        suggestionsView = findViewById(15);
        showAlternativesButton = (Button) findViewById(13);
        showSuggestionsButton = (Button) findViewById(16);

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showNextSegment();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stepping back from the first segment wraps to the last: with 5 segments, index 0
                // becomes -1 and then 4, and a toast tells the user about the wrap.
                segmentIndex--;
                if (segmentIndex < 0) {
                    segmentIndex = segments.length - 1;
                    MessageStrings strings = MessageStringsProvider.getStrings();
                    Toast.makeText(TranslateActivity.this, strings.wrapToLastMessage(), Toast.LENGTH_LONG).show();
                }
                showCurrentSegment();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitTranslation();
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MessageStrings strings = MessageStringsProvider.getStrings();
                DialogHelper.showMessage(TranslateActivity.this, strings.reportMessage());
            }
        });

        showAlternativesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is null when the current segment has nothing to pick from; the view
                // holding this button is hidden in that case too.
                if (alternativesDialog != null) {
                    alternativesDialog.show();
                }
            }
        });

        showSuggestionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (suggestionsDialog != null) {
                    suggestionsDialog.show();
                }
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) { }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only while the main field holds text; the secondary field is
                // not checked. Clearing the field in showCurrentSegment fires this watcher, so
                // submit is disabled again for each new segment.
                boolean enabled = inputField.getText().length() > 0;
                submitButton.setEnabled(enabled);
            }
        });

        // Get intent data
        Intent intent = getIntent();
        // Missing ids default to 0. An absent or empty application code throws from onCreate, so
        // the client is never built without one.
        sourceTranslationId = intent.getIntExtra(SOURCE_TRANSLATION_ID_EXTRA, 0);
        targetTranslationId = intent.getIntExtra(TARGET_TRANSLATION_ID_EXTRA, 0);
        applicationCode = intent.getStringExtra(APPLICATION_CODE_EXTRA);
        if (applicationCode == null || applicationCode.equals("")) {
            throw new MissingApplicationCodeException("No application code found in the intent that started the Translate activity");
        }
        // The client has to exist before loadSegments starts, because its worker thread calls it.
        createClient();

        // Load translation segments
        loadSegments();
    }

    // Downloads translation segments
    final void loadSegments() {

        // Get localized message strings and display a progress dialog
        final MessageStrings strings = MessageStringsProvider.getStrings();
        // The dialog stays up until one of the posted runnables below dismisses it, which is why
        // every outcome path dismisses it first.
        final ProgressDialog dialog = ProgressDialog.show(this, strings.loadingTitle(), strings.loadingMessage());

        // The Handler is created on the thread calling loadSegments, the UI thread, so posted
        // runnables run there and may touch views, while the network call itself runs on the new
        // thread.
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {

                    // Get segments from server
                    final TranslationSegment[] loaded = translationClient.getSegments(sourceTranslationId, targetTranslationId);
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();

                            // If no segments were received, show a message and finish this activity
                            if (loaded.length == 0) {
                                // An empty result finishes the screen once the message is
                                // dismissed, so showCurrentSegment is never reached with an empty
                                // array.
                                DialogHelper.showMessage(TranslateActivity.this, MessageStringsProvider.getStrings().noSegmentsMessage(), new Callback() {
                                    public void onDismissed() {
                                        finish();
                                    }
                                });
                            } else {

                                // Store the segments, reset current segment index and display this segment
                                segments = loaded;
                                // The fields are assigned inside the posted runnable on the UI
                                // thread. The index resets to 0 on a reload after access was
                                // denied as well, so the user starts again from the first segment.
                                segmentIndex = 0;
                                showCurrentSegment();
                            }
                        }
                    });
                } catch (final IOException ex) {
                    // Every load failure ends the same way: dismiss, show the matching message,
                    // then finish on dismissal. Only the message differs between the four catch
                    // branches.
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            // With no segments there is nothing to show, so the screen closes.
                            DialogHelper.showMessage(TranslateActivity.this, strings.networkErrorMessage(), new Callback() {
                                public void onDismissed() {
                                    finish();
                                }
                            });
                        }
                    });
                } catch (TranslationRejectedException ex) {
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            DialogHelper.showMessage(TranslateActivity.this, strings.translationRejectedMessage(), new Callback() {
                                public void onDismissed() {
                                    finish();
                                }
                            });
                        }
                    });
                } catch (ServiceUnavailableException ex) {
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            DialogHelper.showMessage(TranslateActivity.this, strings.serviceUnavailableMessage(), new Callback() {
                                public void onDismissed() {
                                    finish();
                                }
                            });
                        }
                    });
                } catch (InvalidInputException ex) {
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            DialogHelper.showMessage(TranslateActivity.this, strings.invalidInputMessage(), new Callback() {
                                public void onDismissed() {
                                    finish();
                                }
                            });
                        }
                    });
                }
            }
        });
        t.start();
    }

    // Displays the currently selected segment and resets the input's state
    final void showCurrentSegment() {
        // Precondition: segments is loaded and segmentIndex lies within it; the callers keep the
        // index in range by wrapping.
        TranslationSegment segment = segments[segmentIndex];

        MessageStrings strings = MessageStringsProvider.getStrings();

        /* Display source text */
        Translation sourceTranslation = segment.getSourceTranslation();
        String sourceText = sourceTranslation.getSourceText();
        // A null or empty source text shows the noSourceText string in gray instead of a blank
        // line; showTranslation applies the same rule to picker entries.
        if (sourceText != null && !sourceText.equals("")) {
            this.sourceText.setText(sourceText);
            this.sourceText.setTextColor(Color.BLACK);
        } else {
            this.sourceText.setText(strings.noSourceText());
            this.sourceText.setTextColor(Color.GRAY);
        }
        /* Display translation text */
        String translation = sourceTranslation.getText();
        this.translationText.setText(translation);

        // Collect the translations made by other users than the current one
        String userName = translationClient.getUsername();
        Translation[] alternatives = segment.getTranslations();
        ArrayList<Translation> suggestionsList = new ArrayList<Translation>();
        for (Translation alternative : alternatives) {
            String alternativeUserName = alternative.getUserName();
            // With no logged-in user every entry counts as a suggestion and
            // getMatchingTranslations returns an empty array, so only the suggestions view can
            // show. Example: logged in as u, entries by u, v and w give suggestions v and w and
            // the alternative u.
            if (userName == null || !userName.equals(alternativeUserName)) {
                suggestionsList.add(alternative);
            }
        }
        Translation[] suggestions = suggestionsList.toArray(new Translation[0]);
        boolean hasSuggestions = suggestions.length > 0;
        suggestionsView.setVisibility(hasSuggestions ? View.VISIBLE : View.GONE);
        // The variable is reused here to hold only the current user's own entries, not the full
        // list read above.
        alternatives = getMatchingTranslations(segment);
        boolean hasAlternatives = alternatives.length > 0;
        alternativesView.setVisibility(hasAlternatives ? View.VISIBLE : View.GONE);

        // Dialogs are built only for non-empty arrays because createPickerDialog displays element
        // 0 straight away.
        suggestionsDialog = hasSuggestions ? createPickerDialog(suggestions) : null;
        alternativesDialog = hasAlternatives ? createPickerDialog(alternatives) : null;

        // Clear the input fields
        inputField.setText("");
        secondaryInputField.setText("");
    }

    // Returns an array of translations that have been made by currently logged in user
    private Translation[] getMatchingTranslations(TranslationSegment segment) {
        String userName = translationClient.getUsername();
        // Entries with a null user name never match, since equals on the logged-in name returns
        // false for null.
        if (userName != null) {
            ArrayList<Translation> matchingTranslations = new ArrayList<Translation>();
            for (Translation translation : segment.getTranslations()) {
                String translatorUserName = translation.getUserName();
                if (userName.equals(translatorUserName)) {
                    matchingTranslations.add(translation);
                }
            }
            return matchingTranslations.toArray(new Translation[0]);
        }
        return new Translation[0];
    }

    // (Re)creates translation client
    private void createClient() {
        // Called from onCreate and again after a successful login, so the stored credentials are
        // read afresh each time. Login is attempted only when credentials are stored; otherwise
        // the client is used without logging in.
        TranslationClient client = new TranslationClient(applicationCode);
        TransCommuStorage storage = new TransCommuStorage(this);
        UserCredentialsEntry credentials = storage.getUserCredentials();
        if (credentials != null) {
            client.login(credentials.getUsername(), credentials.getPassword());
        }
        translationClient = client;
    }

    // Creates a text picker dialog to display translation alternatives or suggestions
    private AlertDialog createPickerDialog(Translation[] translations) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = (new AlternativesLayout(this)).createView();
        builder.setView(view);
        TextView sourceText = (TextView) view.findViewById(5),
                 translationText = (TextView) view.findViewById(7);
        Button nextButton = (Button) view.findViewById(3),
               prevButton = (Button) view.findViewById(2);
        // Cycling only makes sense with two or more entries; with one, both buttons are disabled
        // and entry 0 stays shown.
        boolean hasManyAlternatives = translations.length > 1;
        nextButton.setEnabled(hasManyAlternatives);
        prevButton.setEnabled(hasManyAlternatives);
        // One listener instance serves both buttons, so they share the single index kept inside
        // the listener.
        View.OnClickListener cycleListener = createCycleListener(translations, sourceText, translationText);
        nextButton.setOnClickListener(cycleListener);
        prevButton.setOnClickListener(cycleListener);
        showTranslation(sourceText, translationText, translations[0]);
        return builder.create();
    }

    // Creates a text picker click listener
    private View.OnClickListener createCycleListener(final Translation[] translations, final TextView sourceText, final TextView translationText) {
        return new View.OnClickListener() {
            // Starts at 0, matching the entry createPickerDialog displays first.
            private int index;
            public void onClick(View view) {
                // The button with id 3 moves forward, any other one moves back
                if (view.getId() == 3) {
                    index++;
                    // Wraps at both ends: with 3 entries, next from index 2 gives 0 and previous
                    // from index 0 gives 2.
                    if (index > translations.length - 1) {
                        index = 0;
                    }
                } else {
                    index--;
                    if (index < 0) {
                        index = translations.length - 1;
                    }
                }
                Translation currentTranslation = translations[index];
                showTranslation(sourceText, translationText, currentTranslation);
            }
        };
    }

    // Shows a source/translation text pair
    private static void showTranslation(TextView sourceText, TextView translationText, Translation translation) {
        String sourceContent = translation.getSourceText();
        if (sourceContent != null && !sourceContent.equals("")) {
            sourceText.setText(sourceContent);
            sourceText.setTextColor(Color.BLACK);
        } else {
            sourceText.setText(MessageStringsProvider.getStrings().noSourceText());
            sourceText.setTextColor(Color.GRAY);
        }
        translationText.setText(translation.getText());
    }

    // Submits the translation to the server and displays the next segment if no errors occurred
    final void submitTranslation() {
        // The text is read from the fields at call time. On a resubmit after login the fields
        // still hold what the user typed, because no new segment has been shown in between.
        final String translationValue = inputField.getText().toString(),
                     secondaryValue = secondaryInputField.getText().toString();
        // The segment and ids are captured in finals before the thread starts, so navigation
        // during the request cannot change which segment the worker submits for.
        final TranslationSegment segment = segments[segmentIndex];
        final int segmentId = segment.getId(),
                  targetId = targetTranslationId;
        final MessageStrings strings = MessageStringsProvider.getStrings();
        final ProgressDialog dialog = ProgressDialog.show(this, strings.submittingTitle(), strings.submittingMessage());
        final Handler handler = new Handler();
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    translationClient.submit(translationValue, secondaryValue, segmentId, targetId);
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();

                            // Add the new translation to the collection of alternatives for
                            // this segment
                            Translation newAlternative = new Translation(translationValue, secondaryValue, translationClient.getUsername());
                            // The local copy grows by one entry tagged with the client's user
                            // name, so when this segment is shown again showCurrentSegment sorts
                            // it by user name like a downloaded entry, without a reload.
                            Translation[] existingAlternatives = segment.getTranslations();
                            ArrayList<Translation> alternativesList = new ArrayList<Translation>();
                            for (Translation alternative : existingAlternatives) {
                                alternativesList.add(alternative);
                            }
                            alternativesList.add(newAlternative);
                            Translation[] alternatives = alternativesList.toArray(new Translation[0]);
                            segment.setTranslations(alternatives);

                            // Advancing after the last segment wraps to the first, with a toast.
                            showNextSegment();
                        }
                    });
                } catch (IOException ex) {
                    // A network error keeps the screen open with the typed text, so the user can
                    // press submit again; rejection and invalid input close the screen instead.
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            DialogHelper.showMessage(TranslateActivity.this, strings.networkErrorMessage());
                        }
                    });
                } catch (TranslationRejectedException ex) {
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            DialogHelper.showMessage(TranslateActivity.this, strings.translationRejectedMessage(), new Callback() {
                                public void onDismissed() {
                                    finish();
                                }
                            });
                        }
                    });
                } catch (InvalidInputException ex) {
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();
                            DialogHelper.showMessage(TranslateActivity.this, strings.invalidInputMessage(), new Callback() {
                                public void onDismissed() {
                                    finish();
                                }
                            });
                        }
                    });
                } catch (AccessDeniedException ex) {
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();

                            // Reload the segments once the message is dismissed
                            DialogHelper.showMessage(TranslateActivity.this, strings.accessDeniedMessage(), new Callback() {
                                public void onDismissed() {
                                    // Reloading replaces segments and restarts at the first one,
                                    // and showing it clears the typed text.
                                    loadSegments();
                                }
                            });
                        }
                    });
                } catch (AuthRequiredException ex) {
                    handler.post(new Runnable() {
                        public void run() {
                            dialog.dismiss();

                            // Launch the login activity
                            Intent intent = new Intent(TranslateActivity.this, LoginActivity.class);
                            // Request code 0 is the only one this screen starts, and
                            // onActivityResult does not check it.
                            intent.putExtra(LoginActivity.LOGIN_REASON_EXTRA, LoginActivity.INVALID_CREDENTIALS_LOGIN_REASON);
                            startActivityForResult(intent, 0);
                        }
                    });
                }
            }
        });
        t.start();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Proceed with the submit if the user logged in
        if (resultCode == RESULT_OK) {
            // Rebuilding the client reads the stored credentials again before the same segment and
            // field text are submitted once more. Any other result leaves the screen as it was,
            // with submit still available.
            createClient();
            submitTranslation();
        }
    }

    /**
     * Change to displaying next segment or wrap around to first segment if
     * the last segment was displayed, and display that segment
     */
    final void showNextSegment() {
        this.segmentIndex++;
        // Example: with 4 segments, index 3 becomes 4, which exceeds 3, so it resets to 0 and a
        // toast reports the wrap.
        if (this.segmentIndex > this.segments.length - 1) {
            this.segmentIndex = 0;
            MessageStrings strings = MessageStringsProvider.getStrings();
            Toast.makeText(TranslateActivity.this, strings.wrapToFirstMessage(), Toast.LENGTH_LONG).show();
        }
        showCurrentSegment();
    }
}
