/*
 * Drives a three-panel profile screen: one panel edits the signed-in user's name, languages and
 * description, one lists translations the user wrote, and one lists the user's translation
 * requests. Each button shows its panel through showPanel and then fetches that panel's data from
 * the PhraseMates service until the panel's loaded flag is set. The flags are set only in success
 * callbacks, so a failed load is tried again on the next click. Profile spinners map to server
 * language codes through the language_values array by position, both when loading and when saving.
 * Editing a translation opens EditTranslationActivity with the translation as JSON, and
 * onActivityResult folds the returned JSON back into the list adapter.
 */
package com.belrelix.phrasemates.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.Models.TranslationRequest;
import com.belrelix.phrasemates.API.Models.User;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.Activities.ListView.MyTranslationRequestsListViewAdapter;
import com.belrelix.phrasemates.Activities.ListView.MyTranslationsListViewAdapter;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//
//  Profile Activity
//
//  This is the controller for the activity_profile.xml view and allows the user to
//  edit their profile, view their translations, and view their translation requests.
//
public class ProfileActivity extends AppCompatActivity {
    /**
     * Shared by every load, save and delete in this activity; each call uses the callback form, so
     * results are handled later in success or failure rather than returned.
     */
    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities.getDefaultPhraseMatesService();
    /**
     * Request code passed to startActivityForResult in editTranslation and matched again in
     * onActivityResult.
     */
    private final int EDIT_TRANSLATION_REQUEST = 0;

    /**
     * Holds the three panel views in the order onCreate adds them; showPanel walks this list to
     * show the one whose id matches and hide the rest.
     */
    private ArrayList<View> activityPanels = new ArrayList<View>();
    /**
     * These three flags are set only after a successful fetch, so the button handlers skip
     * reloading once data is on screen but fetch again after a network failure.
     */
    private boolean profileLoaded = false;
    private boolean myTranslationsLoaded = false;
    private boolean myTranslationRequestsLoaded = false;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Initialization Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_profile);

        // Add the PhraseMates Logo to the Action Bar
        getSupportActionBar().setLogo(R.drawable.action_bar_logo);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_USE_LOGO|ActionBar.DISPLAY_SHOW_TITLE);

        // Collect the panels so that only one of them is shown at a time
        View panelProfile = findViewById(R.id.panel_profile);
        View panelPhrases = findViewById(R.id.panel_phrases);
        View panelRequests = findViewById(R.id.panel_requests);

        // The ids of these views are what showPanel compares against the panel ids the buttons
        // pass in.
        activityPanels.add(panelProfile);
        activityPanels.add(panelPhrases);
        activityPanels.add(panelRequests);

        // Each button shows its panel and loads the panel's data from the server the first time.
        // The profile panel is shown on initialization by clicking its button.
        final Button btnProfile = (Button) findViewById(R.id.btn_profile);
        final Button btnPhrases = (Button) findViewById(R.id.btn_phrases);
        final Button btnRequests = (Button) findViewById(R.id.btn_requests);

        btnProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPanel(R.id.panel_profile);

                if (!profileLoaded)
                    loadProfile();
            }
        });

        btnPhrases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPanel(R.id.panel_phrases);

                if (!myTranslationsLoaded)
                    loadMyTranslations();
            }
        });

        btnRequests.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showPanel(R.id.panel_requests);

                if (!myTranslationRequestsLoaded)
                    loadMyTranslationRequests();
            }
        });

        // Runs the profile button's listener, so the screen opens on the profile panel with its
        // data already requested.
        btnProfile.callOnClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only EDIT_TRANSLATION_REQUEST results are handled; any other request code passes through
        // the switch untouched.
        switch (requestCode) {
            case EDIT_TRANSLATION_REQUEST : {
                // Any result other than RESULT_OK leaves the list exactly as it was.
                if (resultCode == RESULT_OK) {
                    ListView listView = (ListView) findViewById(R.id.phrase_list);

                    MyTranslationsListViewAdapter adapter = (MyTranslationsListViewAdapter) listView.getAdapter();

                    // Reads the edited translation back under the same "translation" key that
                    // editTranslation uses to send it, and Gson turns the JSON back into a
                    // Translation.
                    String translationJson = data.getStringExtra("translation");
                    Translation updatedTranslation = (new Gson()).fromJson(translationJson, Translation.class);

                    // The adapter was set by loadMyTranslations before any row existed to start an
                    // edit from; after handing it the updated object, notifyDataSetChanged redraws
                    // the rows.
                    adapter.updateTranslation(updatedTranslation);

                    adapter.notifyDataSetChanged();
                }

                break;
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // User Profile Panel Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadProfile() {
        // The success path fills every profile field from the fetched user and only then marks the
        // profile as loaded.
        Callback<User> showUserCallback = new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                EditText firstNameText = (EditText) findViewById(R.id.first_name);
                EditText lastNameText = (EditText) findViewById(R.id.last_name);
                Spinner nativeSpinner = (Spinner) findViewById(R.id.native_language);
                Spinner learningSpinner = (Spinner) findViewById(R.id.learning_language);
                EditText descriptionText = (EditText) findViewById(R.id.description);
                // The index of a language code in language_values is used as the spinner position;
                // saveProfile reads the same array by position to go back, e.g. position 2 selects
                // and later saves languages[2].
                String[] languages = App.getContext().getResources().getStringArray(R.array.language_values);

                firstNameText.setText(user.getFirstName());
                lastNameText.setText(user.getLastName());
                nativeSpinner.setSelection(Arrays.asList(languages).indexOf(user.getNativeLanguage()));
                learningSpinner.setSelection(Arrays.asList(languages).indexOf(user.getLearningLanguage()));
                descriptionText.setText(user.getDescription());

                profileLoaded = true;
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed load shows only a centered short toast, and the form keeps whatever it
                // held before.
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();
            }
        };

        phrasemates.showUser(SessionManager.getInstance().getUserId(), showUserCallback);
    }

    /**
     * Reads the form, rejects a profile whose native and learning languages match, and otherwise
     * sends the whole profile as an update.
     */
    public void saveProfile(View view) {
        Callback<User> updateUserCallback = new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.account_save_success), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toast toast = Toast.makeText(App.getContext(), ProfileActivity.this.getString(R.string.error_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();

                retrofitError.printStackTrace();
            }
        };

        // Spinner positions map back to server codes through language_values by index, the reverse
        // of the lookup in loadProfile.
        String[] languages = App.getContext().getResources().getStringArray(R.array.language_values);

        // Text fields are trimmed before sending, so surrounding spaces are never stored; an empty
        // field is sent as an empty string.
        String firstName = ((EditText) findViewById(R.id.first_name)).getText().toString().trim();
        String lastName = ((EditText) findViewById(R.id.last_name)).getText().toString().trim();
        String nativeLanguage = languages[((Spinner) findViewById(R.id.native_language)).getSelectedItemPosition()];
        String learningLanguage = languages[((Spinner) findViewById(R.id.learning_language)).getSelectedItemPosition()];
        String description = ((EditText) findViewById(R.id.description)).getText().toString().trim();

        // The comparison ignores case; when the two codes match, only an alert is shown and no
        // request is made.
        if (nativeLanguage.equalsIgnoreCase(learningLanguage)) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.account_same_languages_title))
                    .setMessage(getString(R.string.account_same_languages_message))
                    .setNeutralButton(getString(R.string.message_okay), null)
                    .show();
        } else {
            // The session's user id goes both into the body and into updateUser's first argument,
            // so the update targets the signed-in account.
            User user = new User(SessionManager.getInstance().getUserId(), firstName, lastName, nativeLanguage, learningLanguage, description);
            phrasemates.updateUser(SessionManager.getInstance().getUserId(), user, updateUserCallback);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // My Translations Panel Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadMyTranslations() {
        // Final so the callback can attach the adapter to this list once the translations arrive.
        final ListView listView = (ListView) findViewById(R.id.phrase_list);

        Callback<List<Translation>> getUserTranslationsCallback = new Callback<List<Translation>>() {
            @Override
            public void success(List<Translation> list, Response response) {
                // A new adapter is built on every successful load and replaces whatever the list
                // held; later edits and deletes reach the data through listView.getAdapter().
                MyTranslationsListViewAdapter adapter = new MyTranslationsListViewAdapter(ProfileActivity.this, list);

                listView.setAdapter(adapter);

                myTranslationsLoaded = true;
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toast toast = Toast.makeText(App.getContext(), ProfileActivity.this.getString(R.string.error_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();

                retrofitError.printStackTrace();
            }
        };

        phrasemates.getUserTranslations(SessionManager.getInstance().getUserId(), getUserTranslationsCallback);
    }

    /**
     * Called with a view inside a list row; getPositionForView maps that view to its row so the
     * matching translation can be sent as JSON to EditTranslationActivity.
     */
    public void editTranslation(View view) {
        ListView listView = (ListView) findViewById(R.id.phrase_list);

        MyTranslationsListViewAdapter adapter = (MyTranslationsListViewAdapter) listView.getAdapter();

        int position = listView.getPositionForView(view);

        Translation t = adapter.getTranslation(position);

        String translationJson = (new Gson()).toJson(t);

        // Create an Edit Translation Activity intent
        Intent intent = new Intent(this, EditTranslationActivity.class);
        intent.putExtra("translation", translationJson);

        // Change activities
        startActivityForResult(intent, EDIT_TRANSLATION_REQUEST);
    }

    /**
     * Deletes one of the user's translations after a session check and a confirmation; a
     * translation with a positive community rating cannot be deleted and gets an explanatory alert
     * instead.
     */
    public void deleteTranslation(View view) {
        // Check the session before deleting the phrase.
        SessionManager sm = SessionManager.getInstance();

        // Find the phrase list view
        ListView phraseListView = (ListView) findViewById(R.id.phrase_list);

        // Final so the delete callback can remove the row from this same adapter once the server
        // confirms.
        final MyTranslationsListViewAdapter adapter = (MyTranslationsListViewAdapter) phraseListView.getAdapter();

        int position = phraseListView.getPositionForView(view);

        final Translation t = adapter.getTranslation(position);

        // Without an active session the delete goes no further than the login dialog.
        if (!sm.sessionActive()) {
            new LoginDialog(this).createDialog();
        } else {
            ResponseCallback deleteTranslationCallback = new ResponseCallback() {
                @Override
                public void success(Response response) {
                    // Only HTTP 204 counts as a completed delete; any other status reaching
                    // success keeps the row and shows an error toast.
                    if (response.getStatus() == 204) {
                        adapter.remove(t);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(App.getContext(), ProfileActivity.this.getString(R.string.error_delete_translation), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);

                        toast.show();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toast toast = Toast.makeText(App.getContext(), ProfileActivity.this.getString(R.string.error_network), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);

                    toast.show();

                    retrofitError.printStackTrace();
                }
            };

            // A rating above zero blocks the delete: rating 1 gets the error alert, while 0 or
            // below gets the yes/no confirmation.
            if (t.getCommunityRating() > 0) {
                new AlertDialog.Builder(ProfileActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.delete_translation_title_error))
                        .setMessage(getString(R.string.delete_translation_message_error))
                        .setNeutralButton(getString(R.string.message_okay), null)
                        .show();
            } else {
                new AlertDialog.Builder(ProfileActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.delete_translation_title))
                        .setMessage(getString(R.string.delete_translation_message))
                        .setPositiveButton(getString(R.string.message_yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                              // The request is sent only when the user taps yes; tapping no just
                              // dismisses the dialog.
                              phrasemates.deleteTranslation(t.getId(), deleteTranslationCallback);
                            }
                        })
                        .setNegativeButton(getString(R.string.message_no), null)
                        .show();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // My Translation Requests Panel Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadMyTranslationRequests() {
        final ListView listView = (ListView) findViewById(R.id.request_list);

        Callback<List<TranslationRequest>> getTranslationRequestsCallback = new Callback<List<TranslationRequest>>() {
            @Override
            public void success(List<TranslationRequest> list, Response response) {
                // This adapter gets the base context, while the translations adapter is given the
                // activity itself.
                MyTranslationRequestsListViewAdapter adapter = new MyTranslationRequestsListViewAdapter(getBaseContext(), list);

                listView.setAdapter(adapter);

                myTranslationRequestsLoaded = true;
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Toast toast = Toast.makeText(App.getContext(), ProfileActivity.this.getString(R.string.error_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.show();

                retrofitError.printStackTrace();
            }
        };

        phrasemates.getUserTranslationRequests(SessionManager.getInstance().getUserId(), getTranslationRequestsCallback);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void showPanel(int panelId) {
        // Each panel whose id differs from panelId becomes GONE and takes no layout space; an id
        // matching no panel hides all three.
        for (View v : activityPanels) {
            if (v.getId() == panelId)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }
}
