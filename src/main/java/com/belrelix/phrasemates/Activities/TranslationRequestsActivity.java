/*
 * Lists translation requests that match a source language, a destination language and a search
 * term chosen in the shared navigation fragment, and opens screens to answer them or to go
 * elsewhere. search stores the last choice in shared preferences, and onCreate and onResume write
 * it back into the fragment's spinners and search field. onResume then runs a fresh search, whose
 * asynchronous Retrofit callback puts a new adapter on the list. Facebook session lifecycle events
 * are forwarded to a UiLifecycleHelper. The app's own session is restored on create and resume and
 * saved on pause and state save, and any Facebook session change rebuilds the options menu.
 */
package com.belrelix.phrasemates.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.gson.Gson;
import com.belrelix.phrasemates.API.Models.TranslationRequest;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.Activities.ListView.TranslationRequestListViewAdapter;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.Premium.AdManager;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TranslationRequestsActivity extends AppCompatActivity
{
    /**
     * Built once per activity instance; search uses it for every request.
     */
    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities.getDefaultPhraseMatesService();

    private UiLifecycleHelper uiHelper;
    /**
     * Receives Facebook session changes both from a restored session and from the
     * UiLifecycleHelper.
     */
    private Session.StatusCallback callback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            onSessionStateChange(session, state, exception);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception exception)

    {
        // Which menu items are visible depends on session state, so any change asks for the menu
        // to be rebuilt.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loads the app's persisted session before the menu or any action checks whether it is
        // active.
        SessionManager.getInstance().createSessionFromPersist();

        // Fb
        Session session = Session.getActiveSession();
        // Runs only when no Facebook session is active: it restores one from saved state if there
        // is any, else creates a new one, and makes it the active session.
        if (session == null)
        {
            if (savedInstanceState != null)
            {
                session = Session.restoreSession(this, null, callback, savedInstanceState);
            }
            if (session == null)
            {
                session = new Session(this);
            }
            Session.setActiveSession(session);
        }

        // The helper must receive each lifecycle call; every override below forwards to it after
        // calling the superclass.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_translation_requests);

        getSupportActionBar().setLogo(R.drawable.action_bar_logo);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE);

        NavFragHelper navFrag = NavFragHelper.getInstance().updateDataForActivity(this);
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
        String srcLang = sharedPref.getString("src_lang", "eng");
        String dstLang = sharedPref.getString("dst_lang", "spa");
        String searchTerm = sharedPref.getString("translation_requests_search_term", "");

        // These are read before the stored values are applied to the spinners, so languageChanged
        // compares what the fragment held with the stored choice. The defaults are eng, spa and an
        // empty term.
        String oldSrcLang = navFrag.getSrcLanguage();
        String oldDstLang = navFrag.getDstLanguage();

        navFrag.srcSpinner.setSelection(navFrag.selectorIndexOfLanguage(srcLang));
        navFrag.dstSpinner.setSelection(navFrag.selectorIndexOfLanguage(dstLang));
        navFrag.searchTerm.setText(searchTerm);

        AdManager.loadAd(findViewById(R.id.admob_ad));

        // Searches here only when the stored languages differ from the fragment's; onResume, which
        // follows onCreate, searches in any case.
        if (navFrag.languageChanged(oldSrcLang, oldDstLang))
        {
            search(findViewById(R.id.nav_fragment));
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        uiHelper.onResume();

        // Reloads the persisted session and rebuilds the menu, so the sign-in items match the
        // session each time the activity returns to the front.
        SessionManager.getInstance().createSessionFromPersist();
        invalidateOptionsMenu();

        NavFragHelper navFrag = NavFragHelper.getInstance().updateDataForActivity(this);
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
        String srcLang = sharedPref.getString("src_lang", "eng");
        String dstLang = sharedPref.getString("dst_lang", "spa");
        String searchTerm = sharedPref.getString("translation_requests_search_term", "");

        String oldSrcLang = navFrag.getSrcLanguage();
        String oldDstLang = navFrag.getDstLanguage();

        navFrag.srcSpinner.setSelection(navFrag.selectorIndexOfLanguage(srcLang));
        navFrag.dstSpinner.setSelection(navFrag.selectorIndexOfLanguage(dstLang));
        navFrag.searchTerm.setText(searchTerm);

        AdManager.loadAd(findViewById(R.id.admob_ad));

        // Every resume refreshes the list from the server with the stored filters.
        search(findViewById(R.id.nav_fragment));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Facebook session can handle activity results meant for it.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        uiHelper.onPause();
        // Persists the app session whenever the activity leaves the foreground.
        SessionManager.getInstance().saveSession();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        SessionManager.getInstance().saveSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_translation_requests, menu);
        // Decides which of the sign-in, sign-out and profile items show; each
        // invalidateOptionsMenu call reruns this.
        boolean sessionActive = SessionManager.getInstance().sessionActive();

        MenuItem signIn = menu.findItem(R.id.action_sign_in);
        MenuItem signOut = menu.findItem(R.id.action_sign_out);
        MenuItem profile = menu.findItem(R.id.action_profile);

        if (sessionActive)
        {
            Log.i("LOGGED_IN", "Logged in...");
            signIn.setVisible(false);
            signOut.setVisible(true);
            profile.setVisible(true);
        }
        else
        {
            Log.i("LOGGED_IN", "Logged out...");
            signIn.setVisible(true);
            signOut.setVisible(false);
            profile.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        Intent intent = null;
        // Each case either builds an intent that is started after the switch or acts directly.
        // Unmatched ids leave the intent null, so nothing starts.
        switch (item.getItemId()) {
            case R.id.action_mates:
                intent = new Intent(this, MatesActivity.class);
                break;

            case R.id.action_phrases:
                intent = new Intent(this, HomeActivity.class);
                break;

            case R.id.action_sign_in:
                intent = new Intent(this, LoginActivity.class);
                break;

            case R.id.action_sign_out:
                // Signing out starts no activity; the rebuilt menu shows the sign-in item again.
                SessionManager.getInstance().destroySession();
                invalidateOptionsMenu();
                break;

            case R.id.action_about:
                intent = new Intent(this, AboutActivity.class);
                break;

            case R.id.action_premium_features:
                intent = new Intent(this, PremiumFeaturesActivity.class);
                break;

            case R.id.action_profile:
                intent = new Intent(this, ProfileActivity.class);
                break;

            case R.id.action_request_translation:
                // Requesting a translation needs a session. Without one, a login dialog appears
                // and the method returns before any intent is built.
                if (!SessionManager.getInstance().sessionActive())
                {
                    LoginDialog dialog = new LoginDialog(this);
                    dialog.createDialog();
                    return super.onOptionsItemSelected(item);
                }

                intent = new Intent(this, RequestTranslationActivity.class);
                break;

            default:
                break;
        }


        if (intent != null)
        {
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called with a view inside a list row. getPositionForView maps it to that row's position, so
     * the view must belong to a row currently in this list.
     */
    public void translate(View view)
    {
        ListView listView = (ListView)findViewById(R.id.translation_request_list);
        TranslationRequestListViewAdapter listViewAdapter = (TranslationRequestListViewAdapter) listView.getAdapter();
        int position = listView.getPositionForView(view);
        final TranslationRequest mate = listViewAdapter.getTranslationRequest(position);

        // The request reaches the answer screen as a JSON string under the extra key
        // translation_request.
        final String translationJson = new Gson().toJson(mate);

        if (!SessionManager.getInstance().sessionActive())
        {
            LoginDialog dialog = new LoginDialog(this);
            dialog.createDialog();
        }
        else
        {
            Intent intent = new Intent(this, AnswerTranslationRequestActivity.class);
            intent.putExtra("translation_request", translationJson);
            startActivity(intent);
        }
    }

    /**
     * Validates the fragment's choice, stores it, marks a search in progress, and asks the server
     * for matching requests. The list is replaced only if the callback succeeds.
     */
    public void search(View view)
    {
        final NavFragHelper navFrag = NavFragHelper.getInstance().updateDataForActivity(this);
        // When the same language is selected on both sides, only a dialog is shown: no request is
        // sent and the preferences stay unchanged.
        if (navFrag.isSameLanguageSelected())
        {
            navFrag.showSameLanguageSelectedDialog();
            return;
        }

        final String searchTerm = navFrag.getSearchTerm();
        String srcLang = navFrag.getSrcLanguage();
        String dstLang = navFrag.getDstLanguage();
        final ListView listView = (ListView) findViewById(R.id.translation_request_list);

        // Both callbacks end the in-progress state. Success installs a new adapter for the
        // returned list. Failure keeps the current list and shows a centered network-error toast.
        Callback<List<TranslationRequest>> translationRequestSearchCallback = new Callback<List<TranslationRequest>>()
        {
            @Override
            public void success(List<TranslationRequest> translationRequests, Response response)
            {
                navFrag.toggleSearchInProgress(false);
                TranslationRequestListViewAdapter adapter = new TranslationRequestListViewAdapter(TranslationRequestsActivity.this, translationRequests);
                listView.setAdapter(adapter);
            }

            @Override
            public void failure(RetrofitError retrofitError)
            {
                Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                retrofitError.printStackTrace();
                navFrag.toggleSearchInProgress(false);
            }
        };

        // The choice is stored before the request goes out, so it persists even if the request
        // fails; commit writes synchronously.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sharedPref.edit();

        spEditor.putString("src_lang", srcLang);
        spEditor.putString("dst_lang", dstLang);
        spEditor.putString("translation_requests_search_term", searchTerm);
        spEditor.commit();

        // Turned on just before the call and turned off in both callback branches.
        navFrag.toggleSearchInProgress(true);
        phrasemates.getTranslationRequests(srcLang, dstLang, searchTerm, 0, translationRequestSearchCallback);
    }

    /**
     * Only empties the search field. No search runs, and the stored term stays as it was until the
     * next search.
     */
    public void clearSearch(View view)
    {
        EditText editText = (EditText) findViewById(R.id.search_term);
        editText.getText().clear();
    }

}
