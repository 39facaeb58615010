/*
 * Shows a form for a new translation: two language spinners and two text fields, with save and
 * cancel handlers. onCreate preselects the languages stored in shared preferences. save checks for
 * a session, validates the input and posts a Translation through the shared service. The async
 * callback then either closes the screen on a 201 or reports the error and re-enables the button.
 * Spinner positions are read back as indexes into the language_values array, which ties the
 * spinner entries to that array's order.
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
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.Arrays;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddTranslationActivity extends AppCompatActivity {

    /**
     * Created once per activity instance from the utility's default service; every save call goes
     * through it.
     */
    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities.getDefaultPhraseMatesService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_translation);

        // Check if there was a last used language preference stored; if so, apply it to the spinners
        SharedPreferences sharedPref = getSharedPreferences(
                getString(R.string.preferences_name), Context.MODE_PRIVATE);
        // Falls back to eng and spa when no preference has been stored, so a first launch still
        // preselects two different languages.
        String srcLang = sharedPref.getString("src_lang", "eng");
        String dstLang = sharedPref.getString("dst_lang", "spa");
        String[] languages = App.getContext().getResources().getStringArray(R.array.language_values);
        Spinner srcSpinner = (Spinner) findViewById(R.id.source_language);
        Spinner dstSpinner = (Spinner) findViewById(R.id.destination_language);

        // Set entries selected in each Spinner
        srcSpinner.setSelection(Arrays.asList(languages).indexOf(srcLang));
        dstSpinner.setSelection(Arrays.asList(languages).indexOf(dstLang));

        showCustomActionBar();
    }

    private void showCustomActionBar() {
        // Custom action bar view
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar_add_edit_item, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getString(R.string.header_add_translation));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(v);
        // Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
        // and home icon are hidden and just the inflated view shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so no items are added to the action
        // bar.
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
     * Without an active session, only the login dialog appears. The button is never disabled on
     * that path, so nothing needs restoring.
     */
    public void save(final View view) {
        if(!SessionManager.getInstance().sessionActive()) {
            new LoginDialog(this).createDialog();
        } else {
            // Save button disabled until finished saving
            // Disabled to block duplicate submissions. Every validation error and every failed
            // response re-enables it, while a 201 closes the screen instead.
            view.setEnabled(false);

            // Get input values from view
            Spinner srcSpinner = (Spinner) findViewById(R.id.source_language);
            // The selected position indexes straight into language_values; for example, position 1
            // yields the array's second code.
            String srcLang = getResources().getStringArray(R.array.language_values)[srcSpinner.getSelectedItemPosition()];
            String srcText = ((EditText) findViewById(R.id.src_text)).getText().toString().trim();
            Spinner dstSpinner = (Spinner) findViewById(R.id.destination_language);
            String dstLang = getResources().getStringArray(R.array.language_values)[dstSpinner.getSelectedItemPosition()];
            String dstText = ((EditText) findViewById(R.id.dst_text)).getText().toString().trim();

            // Check for user input errors; display accordingly
            if (srcLang.equalsIgnoreCase(dstLang)) {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.translation_same_languages_error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                view.setEnabled(true);
            } else if (srcText.length() == 0 || dstText.length() == 0) {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.translation_blank_phrases_error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                view.setEnabled(true);
            } else if (srcText.length() > 100 || dstText.length() > 100) {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.translation_character_count_error), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                view.setEnabled(true);
            } else {
                retrofit.Callback<Translation> createTranslationCallback = new retrofit.Callback<Translation>() {
                    @Override
                    public void success(Translation translation, Response response) {
                        // Any other status that reaches success, such as 200, is treated as a
                        // failed save, and the form stays open for another try.
                        if (response.getStatus() == 201) { // success
                            // Display confirmation
                            Toast toast = Toast.makeText(App.getContext(), getString(R.string.add_translation_success), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            finish();
                        } else { // failure
                            Toast toast = Toast.makeText(App.getContext(), getString(R.string.add_translation_failure), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            view.setEnabled(true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // The stack trace goes to the log, while the user sees only the generic
                        // network message.
                        retrofitError.printStackTrace();
                        view.setEnabled(true);
                    }
                };

                // Make request
                Phrase sourcePhrase = new Phrase(srcLang, srcText);
                Phrase destinationPhrase = new Phrase(dstLang, dstText);
                Translation translation = new Translation(sourcePhrase, destinationPhrase);
                // This call returns at once. The callback above runs later and decides whether the
                // button comes back or the activity finishes.
                phrasemates.createTranslation(translation, createTranslationCallback);
            }
        }
    }

    public void cancel(View view) {
        finish();
    }
}
