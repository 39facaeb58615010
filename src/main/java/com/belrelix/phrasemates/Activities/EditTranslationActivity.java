/*
 * Shows an editing form for one translation, received as Gson JSON under the intent extra
 * "translation", and sends the edited version to the backend. onCreate fills the form from the
 * extra. save parses the same extra again and overwrites only the two languages and texts with the
 * values in the form. It checks them in a fixed order and then sends an asynchronous update. The
 * form views are the only state shared between onCreate and save. On an HTTP 200 reply, the
 * server's copy of the translation is returned to the caller as JSON and the activity finishes.
 */
package com.belrelix.phrasemates.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelix.phrasemates.API.Models.Phrase;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.Arrays;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditTranslationActivity extends AppCompatActivity {

    /**
     * Created once per activity instance and used only by save for the update request.
     */
    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities
            .getDefaultPhraseMatesService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_translation);

        // Materials for filling in the UI
        Spinner srcSpinner = (Spinner)findViewById(R.id.source_language);
        EditText srcEditText = (EditText)findViewById(R.id.src_text);
        Spinner dstSpinner = (Spinner)findViewById(R.id.destination_language);
        EditText dstEditText = (EditText)findViewById(R.id.dst_text);

        // Language values array (useful for setting the selection)
        final String[] languages = App.getContext().getResources().getStringArray(R.array.language_values);

        // Get the intent from the prior activity
        String translationJson = getIntent().getStringExtra("translation");
        // save parses this extra again instead of keeping this object, so it always starts from
        // the copy the caller sent.
        Translation translation = new Gson().fromJson(translationJson, Translation.class);

        // Fill the form fields
        Phrase sourcePhrase = translation.getSourcePhrase();
        Phrase destinationPhrase = translation.getDestinationPhrase();
        Log.i("AUTHOR", String.valueOf(sourcePhrase.getAuthor()));

        // Set the source language/text; only the original author may edit the source phrase
        srcSpinner.setSelection(Arrays.asList(languages).indexOf(sourcePhrase.getLanguage()));
        srcEditText.setText(sourcePhrase.getText());
        // Disabled views still hold the prefilled values. save reads them back unchanged, so a
        // non-author always sends the original source language and text.
        if (SessionManager.getInstance().getUserId() != sourcePhrase.getAuthor()) {
            srcSpinner.setEnabled(false);
            srcEditText.setEnabled(false);
        }

        // Set the destination language/text
        dstSpinner.setSelection(Arrays.asList(languages).indexOf(destinationPhrase.getLanguage()));
        dstEditText.setText(destinationPhrase.getText());

        // Replaces the standard title with the custom layout below.
        showCustomActionBar();
    }

    /** Show custom action bar title*/
    private void showCustomActionBar() {
        // Inflated with a null parent because the action bar takes ownership of the view through
        // setCustomView.
        LayoutInflater inflater = (LayoutInflater)this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar_add_edit_item, null);

        TextView title = (TextView)v.findViewById(R.id.title);
        title.setText(getString(R.string.header_edit_translation));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(v);
        // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
        // and home icon are hidden and only the custom view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The View parameter matches the signature of an XML onClick handler and is not used here.
     */
    public void save(View view) {
        // Without an active session nothing is sent. The login prompt is shown and the form keeps
        // its contents.
        if (!SessionManager.getInstance().sessionActive()) {
            new LoginDialog(this).createDialog();
        } else {
            // Obtain the original translation from the intent
            String translationJson = getIntent().getStringExtra("translation");
            // The translation id and any other fields come from the original. Only the languages
            // and texts are replaced below, once all checks pass.
            final Translation translation = new Gson().fromJson(translationJson, Translation.class);

            // Read the current values from the form
            final Spinner srcSpinner = (Spinner)findViewById(R.id.source_language);
            final String srcLang = getResources().getStringArray(R.array.language_values)[
                    srcSpinner.getSelectedItemPosition()];
            final EditText srcEditText = (EditText)findViewById(R.id.src_text);
            // Trimming makes whitespace-only text count as blank, and the length limit below
            // counts only the trimmed characters.
            final String srcText = srcEditText.getText().toString().trim();

            final Spinner dstSpinner = (Spinner)findViewById(R.id.destination_language);
            final String dstLang = getResources().getStringArray(R.array.language_values)[
                    dstSpinner.getSelectedItemPosition()];
            final EditText dstEditText = (EditText)findViewById(R.id.dst_text);
            final String dstText = dstEditText.getText().toString().trim();

            // Checks start here
            // Ensure that the source and destination languages are not the same
            if (srcLang.equalsIgnoreCase(dstLang)) {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string
                        .translation_same_languages_error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Ensure that we don't have any blank phrases
            else if (srcText.length() == 0 || dstText.length() == 0) {
                Toast toast = Toast.makeText(App.getContext(), getString(
                        R.string.translation_blank_phrases_error),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Ensure that the character count isn't too long
            else if ((srcText.length() > 100) || (dstText.length() > 100)) {
                Toast toast = Toast.makeText(App.getContext(), getString(
                        R.string.translation_character_count_error),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // All checks passed
            else {
                // Modify the translation object such that it matches the UI
                translation.getSourcePhrase().setLanguage(srcLang);
                translation.getSourcePhrase().setText(srcText);
                translation.getDestinationPhrase().setLanguage(dstLang);
                translation.getDestinationPhrase().setText(dstText);

                // Create a call back for the request
                retrofit.Callback<Translation> editTranslationCallback = new retrofit.Callback<Translation>() {
                    @Override
                    public void success(Translation translation, Response response) {
                        // Only exactly 200 counts as success here. Any other status that reaches
                        // success, such as 204, shows the failure toast and keeps the activity
                        // open.
                        if (response.getStatus() == 200) {
                            Toast toast = Toast.makeText(App.getContext(), getString(R.string
                                    .edit_translation_success), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // Pass the new (updated) translation back to Main
                            Intent intent = new Intent();
                            // This translation is the callback parameter, which shadows the outer
                            // one. The server's returned copy is sent back, not the locally edited
                            // object.
                            intent.putExtra("translation", new Gson().toJson(translation));
                            Log.i("UPDATED", new Gson().toJson(translation));
                            // The caller gets RESULT_OK with the JSON under the same "translation"
                            // key it used to launch this activity.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            Toast toast = Toast.makeText(App.getContext(), getString(R.string
                                    .edit_translation_failure), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // In Retrofit 1, connection errors and non-2xx HTTP replies both arrive
                        // here, and all of them are shown as a network error.
                        Toast toast = Toast.makeText(App.getContext(), getString(R.string
                                .error_network), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        retrofitError.printStackTrace();
                    }
                };

                // The call is asynchronous, so save returns at once. The callback decides whether
                // the activity finishes.
                phrasemates.updateTranslation(translation.getId(), translation,
                        editTranslationCallback);
            }
        }
    }

    /**
     * Finishing without setResult gives the caller the default RESULT_CANCELED with no data.
     */
    public void cancel(View view) {
        finish();
    }
}
