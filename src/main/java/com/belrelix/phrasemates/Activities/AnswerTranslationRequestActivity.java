/*
 * Lets the user answer someone's translation request. The request arrives as JSON in the
 * translation_request intent extra, and onCreate shows its source phrase and target language in
 * disabled inputs, leaving only the destination text editable. save decodes the same extra again,
 * checks the answer's length, attaches it as the destination phrase and sends the request to the
 * service under its id. The callback finishes the screen on a 201 and otherwise re-enables the
 * button.
 */
package com.belrelix.phrasemates.Activities;

import android.content.Context;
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

import com.google.gson.Gson;
import com.belrelix.phrasemates.API.Models.Phrase;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.Models.TranslationRequest;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.Arrays;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AnswerTranslationRequestActivity extends AppCompatActivity {

    /**
     * Created once per activity instance; save uses it for the single answer call.
     */
    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities.getDefaultPhraseMatesService();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_answer_translation_request);

        Spinner srcSpinner = (Spinner) findViewById(R.id.source_language);
        EditText srcEditText = (EditText) findViewById(R.id.src_text);
        Spinner dstSpinner = (Spinner) findViewById(R.id.destination_language);
        String[] languages =
                App.getContext().getResources().getStringArray(R.array.language_values);

        // Pull apart the translation request passed to this activity
        String translationJson = getIntent().getStringExtra("translation_request");
        // The extra must hold JSON for a TranslationRequest with a source phrase, since its fields
        // are read without checks.
        TranslationRequest tr = new Gson().fromJson(translationJson, TranslationRequest.class);
        String srcLang = tr.getSourcePhrase().getLanguage();
        String srcText = tr.getSourcePhrase().getText();
        String dstLang = tr.getDestinationLanguage();

        // Populate the inputs with the request info
        srcSpinner.setSelection(Arrays.asList(languages).indexOf(srcLang));
        srcEditText.setText(srcText);
        dstSpinner.setSelection(Arrays.asList(languages).indexOf(dstLang));

        // Set the request inputs as disabled; only the translation is entered
        srcSpinner.setEnabled(false);
        srcEditText.setEnabled(false);
        dstSpinner.setEnabled(false);

        showCustomActionBar();
    }

    private void showCustomActionBar() {
        // Custom action bar view
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.action_bar_add_edit_item, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getString(R.string.header_answer_translation_request));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(v);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
     * Unlike the add screen, this disables the button before the session check and re-enables it
     * right after the login dialog opens.
     */
    public void save(final View view) {
        // Disable Save button until finished
        view.setEnabled(false);
        if (!SessionManager.getInstance().sessionActive()) {
            new LoginDialog(this).createDialog();
            view.setEnabled(true);
        } else {
            // Get the translation request passed to this activity
            String translationJson = getIntent().getStringExtra("translation_request");
            final TranslationRequest translationRequest =
                    new Gson().fromJson(translationJson, TranslationRequest.class);

            // The language is taken from the request rather than the disabled spinner, so the
            // answer always uses the requested target language.
            String dstLang = translationRequest.getDestinationLanguage();
            EditText dstEditText = (EditText) findViewById(R.id.dst_text);
            String dstText = dstEditText.getText().toString().trim();

            // Check for user input errors; display accordingly
            if (dstText.length() > 100 || dstText.length() == 0) {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.translation_character_count_error),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                view.setEnabled(true);
            } else {
                retrofit.Callback<Translation> answerTranslationRequestCallback =
                        new retrofit.Callback<Translation>() {
                    @Override
                    public void success(Translation translation, Response response) {
                        // Only 201 counts as answered. Any other status that reaches success keeps
                        // the screen open with the button re-enabled.
                        if (response.getStatus() == 201) { // success
                            // Completed; leave this page
                            Toast toast = Toast.makeText(App.getContext(),
                                    getString(R.string.answer_translation_request_success),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            finish();
                        } else { // failure
                            Toast toast = Toast.makeText(App.getContext(),
                                    getString(R.string.answer_translation_request_failure),
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            view.setEnabled(true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // Logs the stack trace, while the user sees only the generic network
                        // error.
                        retrofitError.printStackTrace();
                        view.setEnabled(true);
                    }
                };

                // Construct destination phrase and send answer
                translationRequest.setDestinationPhrase(new Phrase(dstLang, dstText));
                // The id goes in as a separate first argument, and the whole request object, now
                // holding the answer, as the second.
                phrasemates.answerTranslationRequest(translationRequest.getId(),
                        translationRequest, answerTranslationRequestCallback);
            }
        }
    }

    /**
     * Closes the screen without sending anything.
     */
    public void cancel(View view) {
        finish();
    }
}
