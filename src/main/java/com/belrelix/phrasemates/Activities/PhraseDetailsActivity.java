/*
 * Shows one translation passed in as JSON in the launching intent: the flags and texts of its
 * source and destination phrases, speech playback for either side, and favorite and flag toggles
 * that change state on the server. The translation deserialized in onCreate is the shared state.
 * The favorite and flag handlers read its current boolean, call the matching add or remove
 * endpoint, and flip both the object and the button only on a 204 reply. Both toggles need an
 * active session and otherwise open a login dialog; flagging also needs a one-time acknowledgment
 * stored in shared preferences.
 */
package com.belrelix.phrasemates.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.belrelix.phrasemates.TTS.TextToSpeechRequest;
import com.belrelix.phrasemates.Utilities;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhraseDetailsActivity extends AppCompatActivity {

    /**
     * One service instance serves both toggle handlers; each call takes a callback instead of
     * returning a result.
     */
    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities.getDefaultPhraseMatesService();

    /**
     * Set from the intent in onCreate and treated as the source of truth for favorite and flag
     * state; callbacks update it after a successful server change.
     */
    Translation translation;
    Phrase sourcePhrase;
    Phrase destinationPhrase;

    /**
     * Resolved colors that are applied as multiply filters on the toggle buttons; all three are
     * set in onCreate.
     */
    int inactiveColor;
    int flagColor;
    int favoriteColor;

    ImageView srcFlagImageView;
    TextView srcTextView;
    ImageView dstFlagImageView;
    TextView dstTextView;

    ImageButton flagImageButton;
    ImageButton favoriteImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phrase_details);


        // Requires a "translation" extra holding a Translation serialized as JSON with Gson; the
        // result is dereferenced on the next line, so the extra must be present.
        String translationJson = getIntent().getStringExtra("translation");
        translation = new Gson().fromJson(translationJson, Translation.class);
        sourcePhrase = translation.getSourcePhrase();
        destinationPhrase = translation.getDestinationPhrase();

        inactiveColor = getResources().getColor(R.color.icon_inactive);
        flagColor = getResources().getColor(R.color.flag_on);
        favoriteColor = getResources().getColor(R.color.favorite_on);

        srcFlagImageView = (ImageView) findViewById(R.id.src_flag);
        srcTextView = (TextView) findViewById(R.id.src_text);
        dstFlagImageView = (ImageView) findViewById(R.id.dst_flag);
        dstTextView = (TextView) findViewById(R.id.dst_text);

        flagImageButton = (ImageButton) findViewById(R.id.flag);
        favoriteImageButton = (ImageButton) findViewById(R.id.favorite);



        srcFlagImageView.setImageDrawable(Utilities.getCountryFlag(sourcePhrase.getLanguage()));
        dstFlagImageView.setImageDrawable(Utilities.getCountryFlag(destinationPhrase.getLanguage()));

        srcTextView.setText(sourcePhrase.getText());
        dstTextView.setText(destinationPhrase.getText());

        // The selected state mirrors the stored booleans, so the buttons open matching the server
        // data.
        flagImageButton.setSelected(translation.isFlagged());
        favoriteImageButton.setSelected(translation.isFavorited());

        // Filters are applied only for the on state; a button that is off keeps the tint the
        // layout gives it until a callback sets the inactive color.
        if(translation.isFlagged())
            flagImageButton.setColorFilter(flagColor, PorterDuff.Mode.MULTIPLY);
        if(translation.isFavorited())
            favoriteImageButton.setColorFilter(favoriteColor, PorterDuff.Mode.MULTIPLY);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Click handler for both speaker buttons: the view with id src_tts speaks the source phrase,
     * and any other view speaks the destination phrase, each in its own language.
     */
    public void playTts(View v) {
        boolean source = true;

        if(v.getId() == R.id.src_tts) {
            source = true;
        }
        else {
            source = false;
        }

        String lang = source ? sourcePhrase.getLanguage() : destinationPhrase.getLanguage();
        String text = source ? sourcePhrase.getText() : destinationPhrase.getText();

        TextToSpeechRequest request = new TextToSpeechRequest(lang, text);
        // Playback is handed to App with a request carrying the language code and the text.
        App.playTts(request);
    }

    /**
     * Toggles the favorite state on the server; with no active session it shows the login dialog
     * and sends nothing.
     */
    public void favoriteTranslation(View view) {
        if(!SessionManager.getInstance().sessionActive()) {
            LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.createDialog();
            return;
        }

        // Captured before the request so the callback flips relative to the state at tap time; for
        // example, false leads to favoriteTranslation, and a 204 reply then makes the button
        // selected with the favorite color.
        final boolean favorited = translation.isFavorited();

        ResponseCallback favoriteCallback = new ResponseCallback() {
            @Override
            public void success(Response response) {
                // Only status 204 counts as success; any other status that reaches success leaves
                // the state and button unchanged and shows the favorite error toast.
                if(response.getStatus() == 204) {
                    favoriteImageButton.setSelected(!favorited);
                    translation.setFavorited(!favorited);
                    int inactiveColor = App.getContext().getResources().getColor(R.color.icon_inactive);
                    int favoriteColor = App.getContext().getResources().getColor(R.color.favorite_on);

                    // The inactive color is set explicitly when turning off, because the button
                    // may still carry the favorite filter.
                    if(translation.isFavorited())
                        favoriteImageButton.setColorFilter(favoriteColor, PorterDuff.Mode.MULTIPLY);
                    else
                        favoriteImageButton.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
                }
                else {
                    Toast toast = Toast.makeText(App.getContext(), getString(R.string.favorite_translation_error), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Network or conversion failures show a generic network toast and keep the current
                // state.
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                retrofitError.printStackTrace();
            }
        };

        // The endpoint follows the captured state: add when not favorited, remove when favorited.
        if(!favorited)
            phrasemates.favoriteTranslation(translation.getId(), favoriteCallback);
        else
            phrasemates.unfavoriteTranslation(translation.getId(), favoriteCallback);

    }

    /**
     * Toggles the flag on the server with the same session check and 204 handling as
     * favoriteTranslation, gated by a one-time explanation.
     */
    public void flagTranslation(View view) {
        if(!SessionManager.getInstance().sessionActive()) {
            LoginDialog loginDialog = new LoginDialog(this);
            loginDialog.createDialog();
            return;
        }

        final SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), MODE_PRIVATE);
        // Defaults to false, so on a fresh install the first tap shows the explanation instead of
        // flagging.
        boolean understandsFlagging = sharedPref.getBoolean("understands_flagging", false);
        if(!understandsFlagging) {
            // Only Got it stores the acknowledgment, and even then nothing is flagged on this tap,
            // so the user must tap again; Close stores nothing, so the dialog reappears next time.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.flag_translation_title))
                    .setMessage(getString(R.string.flag_translation_message))
                    .setPositiveButton(getString(R.string.message_got_it), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes the preference synchronously, so a tap right after the
                            // dialog closes already sees true.
                            sharedPref.edit().putBoolean("understands_flagging", true).commit();
                        }

                    })
                    .setNegativeButton(getString(R.string.message_close), null)
                    .show();
        } else {
            final boolean flagged = translation.isFlagged();

            // Logs the id, the source text and the prior flag state under the FLAG_INFO tag before
            // the request is sent.
            Log.i("FLAG_INFO", "id: " + translation.getId() + " || src_text: " + sourcePhrase.getText() + " || flagged: " + flagged);

            ResponseCallback flagCallback = new ResponseCallback() {
                @Override
                public void success(Response response) {
                    if(response.getStatus() == 204) {
                        flagImageButton.setSelected(!flagged);
                        translation.setFlagged(!flagged);
                        int inactiveColor = App.getContext().getResources().getColor(R.color.icon_inactive);
                        int flagColor = App.getContext().getResources().getColor(R.color.flag_on);

                        if(translation.isFlagged())
                            flagImageButton.setColorFilter(flagColor, PorterDuff.Mode.MULTIPLY);
                        else
                            flagImageButton.setColorFilter(inactiveColor, PorterDuff.Mode.MULTIPLY);
                    }
                    else {
                        Toast toast = Toast.makeText(App.getContext(), getString(R.string.flag_translation_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    retrofitError.printStackTrace();
                }
            };

            // Flags when currently unflagged and unflags otherwise; on 204 the callback then flips
            // the stored flag and the tint.
            if(!flagged)
                phrasemates.flagTranslation(translation.getId(), flagCallback);
            else
                phrasemates.unflagTranslation(translation.getId(), flagCallback);
        }
    }

    /**
     * Builds an email share intent for the translation through Utilities and wraps it in a system
     * chooser titled with the share_translation string.
     */
    public void shareTranslation(View view) {
        Intent intent = Utilities.getShareTranslationIntentEmail(translation);
        startActivity(Intent.createChooser(intent, getString(R.string.share_translation)));
    }

}
