/*
 * Lets a signed-in user submit a phrase to be translated into another language. onCreate
 * preselects both language spinners from saved preferences and replaces the action bar with a
 * custom title view. save checks the session, maps spinner positions to language codes through
 * language_values, validates the text, and posts a TranslationRequest, keeping the tapped button
 * disabled while the request is pending. The activity closes on a 201 response or when cancel is
 * tapped.
 */
package com.belrelix.phrasemates.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belrelix.phrasemates.API.Models.Phrase;
import com.belrelix.phrasemates.API.Models.TranslationRequest;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

// Request Translation Activity
//
// This class controls the activity_request_translation.xml view.
public class RequestTranslationActivity extends AppCompatActivity {
    /**
     * Used by save to create the translation request through a callback.
     */
    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities.getDefaultPhraseMatesService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Spinner sourceLanguageSpinner;
        Spinner destinationLanguageSpinner;
        String srcLang;
        String dstLang;
        String[] languages;

        // Set the view to activity_request_translation
        setContentView(R.layout.activity_request_translation);

        // Load the source and destination language settings from the Shared Preferences
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);

        // These defaults apply only when no value is stored under the key; stored values are codes
        // looked up in language_values.
        srcLang = sharedPref.getString("src_lang", "eng");
        dstLang = sharedPref.getString("dst_lang", "spa");

        // The index of a code in language_values is used as the spinner position, the same mapping
        // save reads back by position.
        languages = App.getContext().getResources().getStringArray(R.array.language_values);

        sourceLanguageSpinner = (Spinner) findViewById(R.id.source_language);
        destinationLanguageSpinner = (Spinner) findViewById(R.id.destination_language);

        sourceLanguageSpinner.setSelection(Arrays.asList(languages).indexOf(srcLang));
        destinationLanguageSpinner.setSelection(Arrays.asList(languages).indexOf(dstLang));

        // Add a custom action bar.
        showCustomActionBar();
    }

    private void showCustomActionBar() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the view is attached to the screen only through
        // setCustomView below.
        View v = inflater.inflate(R.layout.action_bar_add_edit_item, null);

        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getString(R.string.header_request_translation));

        // Show the custom action bar but hide the back button
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(v);
        // Setting DISPLAY_SHOW_CUSTOM alone also turns off the home, logo and title options,
        // leaving just the inflated title view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Menu Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Request Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void save(View view) {
        // Checks run in a fixed order: the languages differ, the text is not blank, and the text
        // is at most 100 characters; each failing check shows a toast and re-enables the button.
        SessionManager sm = SessionManager.getInstance();

        // Require an active session before requesting a translation
        if (!sm.sessionActive()) {
            new LoginDialog(this).createDialog();
        } else {
            // Disable the button the user clicked on.
            view.setEnabled(false);

            // Get the source language from the spinner
            Spinner sourceLanguageSpinner = (Spinner) findViewById(R.id.source_language);
            // The spinner position indexes language_values directly to give the code sent to the
            // server.
            String srcLang = getResources().getStringArray(R.array.language_values)[sourceLanguageSpinner.getSelectedItemPosition()];

            // Get the source text from the edit text
            EditText sourcePhraseEditText = (EditText) findViewById(R.id.src_text);
            // Trimmed first, so a phrase of only spaces counts as blank and surrounding spaces
            // don't count toward the length limit.
            String srcText = sourcePhraseEditText.getText().toString().trim();

            // Get the destination language from the spinner
            Spinner destinationLanguageSpinner = (Spinner) findViewById(R.id.destination_language);
            String dstLang = getResources().getStringArray(R.array.language_values)[destinationLanguageSpinner.getSelectedItemPosition()];

            // Make sure the languages are different
            if (srcLang.equalsIgnoreCase(dstLang)) {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.translation_same_languages_error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();

                view.setEnabled(true);
            } else {
                if (srcText.length() == 0) {
                    Toast toast = Toast.makeText(App.getContext(), getString(R.string.translation_blank_phrases_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);

                    toast.show();

                    view.setEnabled(true);
                } else {
                    // Check on the length of the phrase
                    if (srcText.length() > 100) {
                        // The limit applies after trimming: 100 characters pass, 101 are rejected.
                        Toast toast = Toast.makeText(App.getContext(), getString(R.string.translation_character_count_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);

                        toast.show();

                        view.setEnabled(true);
                    } else {
                        Callback<TranslationRequest> createTranslationRequestCallback;

                        createTranslationRequestCallback = new Callback<TranslationRequest>() {
                            @Override
                            public void success(TranslationRequest translationRequest, Response response) {
                                // Only 201 counts as success; any other status reaching this path
                                // shows a failure toast and re-enables the button so the user can
                                // retry.
                                if (response.getStatus() == 201) {
                                    Toast toast = Toast.makeText(App.getContext(), RequestTranslationActivity.this.getString(R.string.translation_request_success), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);

                                    toast.show();

                                    // Finish this activity
                                    finish();
                                } else {
                                    Toast toast = Toast.makeText(App.getContext(), RequestTranslationActivity.this.getString(R.string.translation_request_failure), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);

                                    toast.show();

                                    view.setEnabled(true);
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                Toast toast = Toast.makeText(App.getContext(), RequestTranslationActivity.this.getString(R.string.error_network), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);

                                toast.show();

                                retrofitError.printStackTrace();

                                // Re-enabling after a network error lets the same form be
                                // submitted again.
                                view.setEnabled(true);
                            }
                        };

                        // The source language and trimmed text are wrapped in a Phrase, with the
                        // destination language beside it.
                        TranslationRequest translationRequest = new TranslationRequest(new Phrase(srcLang, srcText), dstLang);

                        phrasemates.createTranslationRequest(translationRequest, createTranslationRequestCallback);
                    }
                }
            }
        }
    }

    public void cancel(View view) {
        // Closes the screen without sending anything.
        finish();
    }
}
