/*
 * Drives the phrase search screen: search() checks the selected languages, resets paging, saves
 * the search settings and then queries either the PhraseMates API or the local favorites Realm.
 * API pages arrive in translationSearchCallback, which appends them to the list adapter and
 * installs a scroll listener that asks for the next page. The fields page, loadMoreAtIndex and
 * lastNumSearchResults are shared by search(), that listener and apiPhraseSearch, and search()
 * resets them when it reuses an existing adapter. Favorite and flag taps call the server; for
 * subscribers, favorites are also mirrored into the Realm opened with the activity and closed in
 * onDestroy. syncOfflineFavorites sends unsynced local changes and merges the server's list back
 * in.
 */
package com.belrelix.phrasemates.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.belrelix.phrasemates.API.Models.Request.LocalFavoriteTranslationsSyncRequest;
import com.belrelix.phrasemates.API.Models.Translation;
import com.belrelix.phrasemates.API.Models.TranslationFavorite;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.Activities.ListView.TranslationListViewAdapter;
import com.belrelix.phrasemates.Activities.Onboarding.OnboardActivity;
import com.belrelix.phrasemates.Activities.Onboarding.WhatsNewActivity;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.Premium.AdManager;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;
import com.belrelix.phrasemates.Utilities;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Every lifecycle callback below forwards to uiHelper, which the Facebook SDK needs in order to
 * track login state across create, resume, pause, activity results, saved state and destroy.
 */
public class HomeActivity extends AppCompatActivity {
    private UiLifecycleHelper uiHelper;
    /**
     * A full API page has this many rows; a shorter page means there is nothing left to fetch.
     */
    private final int RESULTS_PER_PAGE = 25;
    /**
     * The one-based page number sent with each API request. Only the scroll listener increments
     * it.
     */
    private int page = 1;
    /**
     * List position that triggers the next page. It starts 5 rows before the end of a first page
     * of 25 and grows by one page each load: 20, then 45, then 70.
     */
    private int loadMoreAtIndex = 20;
    /**
     * Row count of the latest API page. It is reset to 0 so that no further pages load until a
     * response arrives.
     */
    private int lastNumSearchResults = 0;

    /**
     * Offline favorite translations realm database
     */
    private static RealmConfiguration favoriteTranslationsConfig = new RealmConfiguration.Builder()
            .name("favorite_translations.realm")
            .schemaVersion(1)
            .build();

    /**
     * Every request from this screen (search, favorite, flag, sync) goes through this single
     * service instance.
     */
    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities.getDefaultPhraseMatesService();

    /**
     * Opened when the activity is constructed and closed in onDestroy; every local favorite read
     * and write on this screen uses this instance.
     */
    Realm favoriteTranslationsRealm = Realm.getInstance(favoriteTranslationsConfig);

    /**
     * Facebook session callback
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Forwards every Facebook session change so the menu can be rebuilt.
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Execute when Facebook session state changes, refreshing action bar menu options
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // The arguments are ignored; invalidating the menu reruns onCreateOptionsMenu, which reads
        // login state from SessionManager.
        invalidateOptionsMenu();
    }

    /**
     * Callback used for phrase translation searches
     */
    retrofit.Callback<List<Translation>> translationSearchCallback = new retrofit.Callback<List<Translation>>() {
        @Override
        public void success(List<Translation> translations, Response response) {
            // Stored for the scroll listener, which loads another page only when this equals
            // RESULTS_PER_PAGE.
            lastNumSearchResults = translations.size();
            App.recordPhraseSearch();
            NavFragHelper navFrag = NavFragHelper.getInstance();
            // Ends the in-progress state that search() turned on before the request.
            navFrag.toggleSearchInProgress(false);

            ListView phraseListView = (ListView) findViewById(R.id.phrase_list);
            // A new listener replaces the old one on each successful response. It reads the page
            // fields when the list scrolls, not when the listener is created.
            phraseListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    Log.i("PAGE", "last position: " + view.getLastVisiblePosition() + " || page=" + page + " || loadmoreatindex=" + loadMoreAtIndex + " || lastnumresulsts=" + lastNumSearchResults);
                    // Fires once per threshold: when the last visible row reaches or passes
                    // loadMoreAtIndex and the last page was full. A shorter page means there is
                    // nothing more to fetch.
                    if (view.getLastVisiblePosition() >= loadMoreAtIndex && lastNumSearchResults == RESULTS_PER_PAGE) {
                        // Incremented before the request so that apiPhraseSearch sends the next
                        // page number.
                        page += 1;
                        // Moving the threshold right away stops repeated scroll events from asking
                        // for the same page again. For example, after a 25-row first page the
                        // threshold goes from 20 to 45, which the 25 rows shown cannot reach until
                        // the next page is added.
                        loadMoreAtIndex += lastNumSearchResults;
                        Log.i("PAGE", String.valueOf(page));
                        NavFragHelper navFrag = NavFragHelper.getInstance();
                        // The parameters are read from NavFragHelper at scroll time, and the
                        // result reaches this same callback, which appends it.
                        apiPhraseSearch(navFrag.getSearchTerm(), navFrag.getSrcLanguage(), navFrag.getDstLanguage(),
                                navFrag.isFavoriteFilterOn());
                    }
                }

                // No work is needed here; the interface requires the method.
                public void onScrollStateChanged(AbsListView view, int scrollSate) {
                }
            });

            // The adapter is null only before the first result set. search() clears an existing
            // adapter instead of replacing it, so both new searches and extra pages go through
            // addAll.
            TranslationListViewAdapter adapter = (TranslationListViewAdapter) phraseListView.getAdapter();
            if (adapter == null) {
                adapter = new TranslationListViewAdapter(HomeActivity.this, translations);
                phraseListView.setAdapter(adapter);
            } else {
                adapter.addAll(translations);
            }
            // Checks the whole accumulated list rather than this page, so an empty later page
            // after earlier results shows no dialog. With the favorites filter on, an empty list
            // is shown without a prompt.
            if (adapter.isEmpty() && !navFrag.isFavoriteFilterOn()) {
                new AlertDialog.Builder(HomeActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.no_results_phrases_title))
                        .setMessage(getString(R.string.no_results_phrases_message))
                        .setPositiveButton(getString(R.string.no_results_phrases_request), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Context context = App.getContext();
                                Intent requestTranslationIntent = new Intent(context, RequestTranslationActivity.class);
                                // The application context is not an Activity, and Android requires
                                // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                                requestTranslationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(requestTranslationIntent);
                            }
                        })
                        .setNegativeButton(getString(R.string.message_close), null)
                        .show();
            }

            // Check if we should ask for feedback
            if (App.needsFeedback() && App.feedbackThresholdMet() && translations.size() >= 10) {
                // Cleared before the dialog appears, so whatever the user answers, later searches
                // do not prompt again. The prompt needs a page of at least 10 translations.
                App.setNeedsFeedback(false);
                new AlertDialog.Builder(HomeActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(R.string.feedback_prompt_title))
                        .setMessage(getString(R.string.feedback_prompt_message))
                        .setPositiveButton(getString(R.string.message_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A "yes" answer leads to a second dialog that offers the Play
                                // Store rating page.
                                new AlertDialog.Builder(HomeActivity.this)
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setTitle(getString(R.string.feedback_useful_title))
                                        .setMessage(getString(R.string.feedback_useful_message))
                                        .setPositiveButton(getString(R.string.feedback_useful_yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = Utilities.getGooglePlayRateIntent();
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.message_not_now), null)
                                        .show();
                            }
                        })
                        .setNegativeButton(getString(R.string.message_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A "no" answer leads to a second dialog that offers to email
                                // feedback instead.
                                new AlertDialog.Builder(HomeActivity.this)
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setTitle(getString(R.string.feedback_not_useful_title))
                                        .setMessage(getString(R.string.feedback_not_useful_message))
                                        .setPositiveButton(getString(R.string.feedback_not_useful_yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = Utilities.getEmailFeedbackIntent();
                                                // The chooser lets the user pick which app sends the
                                                // feedback intent.
                                                startActivity(Intent.createChooser(intent, "Send feedback..."));
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.message_not_now), null)
                                        .show();
                            }
                        })
                        .show();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Something went wrong
            Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast.LENGTH_SHORT);
            // Centers the toast on screen, the same as the other toasts in this activity.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            error.printStackTrace();

            // Turns off the in-progress state so the user can search again after the error.
            NavFragHelper.getInstance().toggleSearchInProgress(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App app = (App) getApplicationContext();
        // Registers this screen with App as the current activity; onResume does the same.
        app.setCurrentActivity(this);

        SessionManager sessionManager = SessionManager.getInstance();
        // Restores the app's own stored login session before the menu is built from it.
        sessionManager.createSessionFromPersist();

        // Facebook log-in -----------------------
        Session session = Session.getActiveSession();
        // Facebook session setup: keep an active session, or restore one from saved state, or else
        // create a new session, and then make it the active one.
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(this, null, callback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
        }
        uiHelper = new UiLifecycleHelper(this, callback);
        // uiHelper gets the saved state so it can restore Facebook session tracking.
        uiHelper.onCreate(savedInstanceState);
        // ---------------------------------------

        setContentView(R.layout.activity_home);

        getSupportActionBar().setLogo(R.drawable.action_bar_logo);
        // The action bar shows the logo, the home affordance and the title together.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        // Runs after setContentView; the spinners and search field set below are reached through
        // this same helper.
        NavFragHelper.getInstance().updateDataForActivity(this);
        NavFragHelper navFrag = NavFragHelper.getInstance();

        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
        // A first launch goes through onboarding; after it, what's new shows once per app version.
        if (!sharedPref.getBoolean("onboarding_complete", false)) {
            startActivity(new Intent(this, OnboardActivity.class));
        } else {
            // If the package lookup fails, versionCode stays 0, which matches the stored default
            // of 0, so the what's-new screen is not shown.
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The version is stored before the screen starts, so it shows once for each new
            // versionCode.
            if (sharedPref.getInt("whats_new_version", 0) != versionCode) {
                sharedPref.edit().putInt("whats_new_version", versionCode).apply();
                startActivity(new Intent(this, WhatsNewActivity.class));
            }
        }
        // Without a saved search, the defaults are eng to spa with an empty term.
        String srcLang = sharedPref.getString("src_lang", "eng");
        String dstLang = sharedPref.getString("dst_lang", "spa");
        String searchTerm = sharedPref.getString("phrases_search_term", "");

        // Restores the previous search into the navigation controls; search() below then reads
        // them back from there.
        navFrag.srcSpinner.setSelection(navFrag.selectorIndexOfLanguage(srcLang));
        navFrag.dstSpinner.setSelection(navFrag.selectorIndexOfLanguage(dstLang));
        navFrag.searchTerm.setText(searchTerm);

        // Loads the ad into the admob_ad view; onResume does this again.
        AdManager.loadAd(findViewById(R.id.admob_ad));

        Log.i("Create", "Subscription active? : " + App.isSubscriptionActive());
        Log.i("Create", "Internet active? : " + App.isInternetConnectionAvailable());
        // Load offline favorites on start if no internet available & user is subscribed
        if (App.isSubscriptionActive() && !App.isInternetConnectionAvailable()) {
            Log.i("Create", "Toggling favorite filter");
            // With the filter on and no connection, the search() call below takes the local Realm
            // branch.
            NavFragHelper.getInstance().toggleFavoriteFilter(true);
        }

        // The first search runs on every create. The view argument is ignored by search().
        search(findViewById(R.id.nav_fragment));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded so the Facebook helper stays in step with the activity lifecycle.
        uiHelper.onResume();

        App app = (App) getApplicationContext();
        app.setCurrentActivity(this);


        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);

        NavFragHelper.getInstance().updateDataForActivity(this);
        NavFragHelper navFrag = NavFragHelper.getInstance();
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.createSessionFromPersist();
        // Login state may have changed while another activity was in front, so the menu is
        // rebuilt.
        invalidateOptionsMenu();

        String srcLang = sharedPref.getString("src_lang", "eng");
        String dstLang = sharedPref.getString("dst_lang", "spa");
        String searchTerm = sharedPref.getString("phrases_search_term", "");

        // Captured before the spinners are reset from preferences, so languageChanged can compare
        // the old pair with the new one.
        String oldSrcLang = navFrag.getSrcLanguage();
        String oldDstLang = navFrag.getDstLanguage();

        navFrag.srcSpinner.setSelection(navFrag.selectorIndexOfLanguage(srcLang));
        navFrag.dstSpinner.setSelection(navFrag.selectorIndexOfLanguage(dstLang));
        navFrag.searchTerm.setText(searchTerm);

        AdManager.loadAd(findViewById(R.id.admob_ad));

        // Only a change of language pair reruns the search. A changed search term alone does not.
        if (navFrag.languageChanged(oldSrcLang, oldDstLang)) {
            Log.i("Phrases", "onResume nav languages changed");
            search(findViewById(R.id.nav_fragment));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the Facebook helper so it can complete a login flow.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        SessionManager sessionManager = SessionManager.getInstance();
        // Persists the app session on pause as well as in onSaveInstanceState.
        sessionManager.saveSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        // Once closed, this Realm instance cannot be used again; it is opened only at
        // construction, not in onResume.
        favoriteTranslationsRealm.close();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        SessionManager.getInstance().saveSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SessionManager sessionManager = SessionManager.getInstance();
        // Signed in: sign out, profile and sync favorites are visible and sign in is hidden.
        // Signed out: the reverse.
        boolean sessionActive = sessionManager.sessionActive();

        MenuItem signIn = menu.findItem(R.id.action_sign_in);
        MenuItem signOut = menu.findItem(R.id.action_sign_out);
        MenuItem profile = menu.findItem(R.id.action_profile);
        MenuItem syncFavorites = menu.findItem(R.id.action_sync_favorites);

        if (sessionActive) {
            Log.i("LOGGED_IN", "Logged in...");
            signIn.setVisible(false);
            signOut.setVisible(true);
            profile.setVisible(true);
            syncFavorites.setVisible(true);
        } else {
            Log.i("LOGGED_IN", "Logged out...");
            signIn.setVisible(true);
            signOut.setVisible(false);
            profile.setVisible(false);
            syncFavorites.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for items that act in place (sync, sign out) and for unknown ids, so no
        // activity is started for them.
        Intent intent = null;

        switch (item.getItemId()) {
            case R.id.action_mates:
                intent = new Intent(this, MatesActivity.class);
                break;
            case R.id.action_add_translation:
                SessionManager sessionManager = SessionManager.getInstance();
                // Adding a translation requires a session. Without one, a login dialog opens and
                // no activity starts.
                if (!sessionManager.sessionActive()) {
                    new LoginDialog(this).createDialog();
                    return super.onOptionsItemSelected(item);
                }
                intent = new Intent(this, AddTranslationActivity.class);
                break;
            case R.id.action_translation_requests:
                intent = new Intent(this, TranslationRequestsActivity.class);
                break;
            case R.id.action_profile:
                intent = new Intent(this, ProfileActivity.class);
                break;
            case R.id.action_sync_favorites:
                // A sync started from the menu confirms success with a toast, unlike the silent
                // sync from filterFavorites.
                syncOfflineFavorites(true);
                break;
            case R.id.action_sign_in:
                intent = new Intent(this, LoginActivity.class);
                break;
            case R.id.action_sign_out:
                // After the session is destroyed, the menu is invalidated to switch to the
                // signed-out items.
                SessionManager.getInstance().destroySession();
                invalidateOptionsMenu();
                break;
            case R.id.action_premium_features:
                intent = new Intent(this, PremiumFeaturesActivity.class);
                break;
            case R.id.action_about:
                intent = new Intent(this, AboutActivity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used as a click handler and also called directly; the view argument is never read.
     */
    public void search(View view) {
        NavFragHelper navFrag = NavFragHelper.getInstance();

        // When both spinners hold the same language, only a dialog is shown and no request is
        // made.
        if (navFrag.isSameLanguageSelected()) {
            navFrag.showSameLanguageSelectedDialog();
        } else {
            navFrag.closeKeyboard();
            ListView listView = (ListView) findViewById(R.id.phrase_list);
            TranslationListViewAdapter adapter = (TranslationListViewAdapter) listView.getAdapter();
            // Paging fields change only after a first result set has created the adapter. Before
            // that, nothing has changed them, so they still hold their initial values.
            if (adapter != null) {
                adapter.clear();
                page = 1;
                lastNumSearchResults = 0;
                loadMoreAtIndex = 20;
            }

            String searchTerm = navFrag.getSearchTerm();
            String srcLang = navFrag.getSrcLanguage();
            String dstLang = navFrag.getDstLanguage();
            boolean favoritesFiltered = navFrag.isFavoriteFilterOn();

            // Save search parameters
            SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor spEditor = sharedPref.edit();
            spEditor.putString("src_lang", srcLang)
                    .putString("dst_lang", dstLang)
                    .putString("phrases_search_term", searchTerm);
            // commit writes synchronously, so onCreate and onResume read back these exact values.
            spEditor.commit();

            Locale likelyLocale = new Locale(dstLang);
            // Text-to-speech switches to a Locale built from the destination language code, for
            // example "spa".
            App.getTtsDriver().setLocale(likelyLocale);

            navFrag.toggleSearchInProgress(true);

            // An online device always uses the API. An offline subscriber searches local
            // favorites. Anyone else gets a toast, and the in-progress state is turned off.
            if (App.isInternetConnectionAvailable()) {
                Log.i("Search", "Internet connection available, API search");
                apiPhraseSearch(searchTerm, srcLang, dstLang, favoritesFiltered);
            } else if (App.isSubscriptionActive()) {
                Log.i("Search", "No internet connection available, subscribed, local search");
                localPhraseSearch(searchTerm, srcLang, dstLang, favoritesFiltered);
            } else {
                Utilities.displayNetworkDisconnectedToast();
                navFrag.toggleSearchInProgress(false);
            }
        }
    }

    /**
     * Sends the current page field. Both branches report to translationSearchCallback, which
     * appends the results to the list.
     */
    public void apiPhraseSearch(String searchTerm, String sourceLang, String destinationLang,
                             boolean favoritesFiltered) {
        if (favoritesFiltered) {
            phrasemates.getFavoriteTranslations(sourceLang, destinationLang, searchTerm, page,
                    translationSearchCallback);
        } else {
            phrasemates.getTranslations(sourceLang, destinationLang, searchTerm, page,
                    translationSearchCallback);
        }
    }

    /**
     * Search through locally stored translation favorites using Realm, based on chosen language and term(s)
     */
    public void localPhraseSearch(String searchTerm, String sourceLang, String destinationLang,
                                  boolean favoritesFiltered) {
        // The search starts from every Translation stored in the favorites Realm and narrows it
        // with one query per filter.
        RealmResults<Translation> realmResults = favoriteTranslationsRealm.where(Translation.class).findAll();
        Log.i("LOCAL SEARCH", "Count: " + realmResults.size());
        if (favoritesFiltered) {
            realmResults = realmResults.where().equalTo("favorited", true).findAll();
        }

        // An empty language code skips that language filter.
        if (!sourceLang.equals("")) {
            realmResults = realmResults.where().equalTo("sourcePhrase.language", sourceLang).findAll();
        }

        if (!destinationLang.equals("")) {
            realmResults = realmResults.where().equalTo("destinationPhrase.language", destinationLang).findAll();
        }

        if (!TextUtils.isEmpty(searchTerm)) {
            // Each space-separated word narrows the results further. A word matches when the
            // source text starts with it (any case) or contains it after a space (exact case). For
            // example, "good morning" keeps "Good morning" because the text starts with "good" and
            // contains " morning".
            String keywords[] = searchTerm.split(" ");
            for (String val : keywords) {
                String spacedKeyword = " " + val;
                realmResults = realmResults.where()
                        .beginsWith("sourcePhrase.text", val, Case.INSENSITIVE)
                        .or()
                        .contains("sourcePhrase.text", spacedKeyword, Case.SENSITIVE)
                        .findAll();
            }
        }

        ListView listView = (ListView) findViewById(R.id.phrase_list);
        // copyFromRealm gives the adapter detached copies. A new adapter replaces the old list
        // completely, and local results are never paged.
        List<Translation> translations = favoriteTranslationsRealm.copyFromRealm(realmResults);
        TranslationListViewAdapter adapter = new TranslationListViewAdapter(HomeActivity.this, translations);
        listView.setAdapter(adapter);
        NavFragHelper.getInstance().toggleSearchInProgress(false);
    }

    public void syncOfflineFavorites(final boolean showConfirmationToast) {
        // The sync runs only when there is a connection, an active session and a subscription.
        if (Utilities.validateInternetConnectionActive() && Utilities.validateSessionActive(this) &&
                Utilities.validateSubscriptionActive()) {
            // Both lists go into the request: every local favorite, and the subset not yet
            // confirmed by the server.
            final RealmResults<TranslationFavorite> allFavorites = favoriteTranslationsRealm.where(TranslationFavorite
                    .class).findAll();
            final RealmResults<TranslationFavorite> favoritesToSync = allFavorites.where().equalTo("syncedToServer",
                    false).findAll();

            retrofit.Callback<List<Translation>> favoriteSyncCallback = new retrofit.Callback<List<Translation>>() {
                @Override
                public void success(List<Translation> translations, Response response) {
                    // Process & update the local Realm with found favorites
                    List<TranslationFavorite> newFavorites = new ArrayList<TranslationFavorite>(translations.size());
                    for (Translation t : translations) {
                        // Each translation in the server's reply is stored as a favorite already
                        // synced with a create action.
                        TranslationFavorite f = new TranslationFavorite(t, true, TranslationFavorite.ACTION_CREATE);
                        newFavorites.add(f);
                    }
                    favoriteTranslationsRealm.beginTransaction();
                    // Walks from the end because each entry is either deleted or stops matching
                    // syncedToServer == false. Going backward keeps the remaining indices valid if
                    // the live results shrink.
                    for (int i = favoritesToSync.size() - 1; i >= 0; i--) {
                        TranslationFavorite fav = favoritesToSync.get(i);
                        // Pending deletes are removed locally, and pending creates are marked as
                        // synced.
                        if (fav.getSyncAction().equals(TranslationFavorite.ACTION_DELETE)) {
                            deleteLocalTranslationFavorite(fav);
                        } else {
                            fav.setSyncedToServer(true);
                        }
                    }

                    // The server's favorites are upserted in the same transaction as the cleanup
                    // above, so both become visible together.
                    favoriteTranslationsRealm.copyToRealmOrUpdate(newFavorites);
                    favoriteTranslationsRealm.commitTransaction();

                    // Only the menu-triggered sync shows the success toast.
                    if (showConfirmationToast) {
                        Toast toast = Toast.makeText(App.getContext(),
                                getString(R.string.favorites_sync_success), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // Any failed sync shows the network toast and leaves local records unchanged.
                    Utilities.displayNetworkDisconnectedToast();
                    error.printStackTrace();
                }
            };

            LocalFavoriteTranslationsSyncRequest req = new LocalFavoriteTranslationsSyncRequest(allFavorites,
                    favoritesToSync);
            phrasemates.syncLocalFavoriteTranslations(req, favoriteSyncCallback);
        }
    }

    /**
     * Click handler on a list row: it finds the row's translation from the view's position and
     * asks the server for the opposite of its current favorite state.
     */
    public void favoriteTranslation(View view) {
        if (Utilities.validateSessionActive(this)) {
            ListView phraseListView = (ListView) findViewById(R.id.phrase_list);
            final TranslationListViewAdapter adapter = (TranslationListViewAdapter) phraseListView.getAdapter();
            int position = phraseListView.getPositionForView(view);
            final Translation t = adapter.getTranslation(position);
            // The state before the tap. Every callback path sets the opposite of this value.
            final boolean favorited = t.isFavorited();

            final ImageButton favorite = (ImageButton) view.findViewById(R.id.favorite);
            ResponseCallback favoriteCallback = new ResponseCallback() {
                @Override
                public void success(Response response) {
                    // Only a 204 response counts as success; any other status shows the network
                    // toast and changes nothing.
                    if (response.getStatus() == 204) {
                        toggleFavorite(true);
                    } else {
                        Utilities.displayNetworkDisconnectedToast();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // When the request fails, a subscriber can still favorite locally, with
                    // savedToServer false so a later sync can send it. Non-subscribers only see
                    // the network toast.
                    if (App.isSubscriptionActive()) {
                        Log.i("Premium", "Subscribed, notifying user of local storage");
                        final SharedPreferences sharedPref = getSharedPreferences(getString(R.string
                                .preferences_name), Context.MODE_PRIVATE);
                        boolean understandsOfflineFavorite = sharedPref.getBoolean(
                                "understands_offline_favorite", false);
                        if (!understandsOfflineFavorite) {
                            new AlertDialog.Builder(HomeActivity.this)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setTitle(getString(R.string.premium_features_favoriting_offline_title))
                                    .setMessage(getString(R.string.premium_features_favoriting_offline_message))
                                    .setPositiveButton(getString(R.string.message_got_it),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    sharedPref.edit().putBoolean("understands_offline_favorite",
                                                            true).apply();
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.message_close), null)
                                    .show();
                            // The first offline attempt only explains local favoriting and changes
                            // nothing, so the user has to tap again.
                            return;
                        } else {
                            toggleFavorite(false);
                        }
                    } else {
                        Utilities.displayNetworkDisconnectedToast();
                    }
                    error.printStackTrace();
                }

                // Updates the button, the model object and, for subscribers, the local Realm, then
                // refreshes the list.
                private void toggleFavorite(boolean savedToServer) {
                    favorite.setSelected(!favorited);
                    t.setFavorited(!favorited);

                    if (App.isSubscriptionActive()) {
                        Log.i("Premium", "Subscribed, saving favorite locally");
                        updateLocalTranslationFavorite(t, savedToServer, favorited);
                    }

                    adapter.notifyDataSetChanged();
                }
            };

            if (!favorited) {
                phrasemates.favoriteTranslation(t.getId(), favoriteCallback);
            } else {
                phrasemates.unfavoriteTranslation(t.getId(), favoriteCallback);
            }
        }
    }

    /**
     * isFavorited is the state before the tap, so true means the user is removing the favorite.
     */
    private void updateLocalTranslationFavorite(Translation translation, boolean syncedToServer, boolean isFavorited) {
        String action;
        if (isFavorited) {
            action = TranslationFavorite.ACTION_DELETE;
        } else {
            action = TranslationFavorite.ACTION_CREATE;
        }
        favoriteTranslationsRealm.beginTransaction();
        // A create is always upserted. An unsynced removal is stored as a DELETE record for the
        // next sync. A removal the server has already confirmed deletes the local record, if one
        // exists.
        if (action.equals(TranslationFavorite.ACTION_CREATE) || !syncedToServer) {
            TranslationFavorite fav = new TranslationFavorite(translation, syncedToServer, action);
            favoriteTranslationsRealm.copyToRealmOrUpdate(fav);
        } else {
            // Unfavorite already confirmed by the server, so drop the local copy
            TranslationFavorite fav = favoriteTranslationsRealm.where(TranslationFavorite.class)
                    .equalTo("translationId", translation.getId()).findFirst();
            if (fav != null) {
                deleteLocalTranslationFavorite(fav);
            }
        }
        favoriteTranslationsRealm.commitTransaction();
    }

    private void deleteLocalTranslationFavorite(TranslationFavorite favorite) {
        // The translation is read before the favorite is deleted, since a deleted Realm object can
        // no longer be read. Callers must already be inside a write transaction, as both callers
        // are.
        Translation t = favorite.getTranslation();
        t.deleteFromRealm();
        favorite.deleteFromRealm();
    }

    /**
     * Same flow as favoriteTranslation but with no local storage. On the first use, only an
     * explanation dialog appears and the flag is not sent.
     */
    public void flagTranslation(View view) {
        if (Utilities.validateSessionActive(this)) {
            final SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context
                    .MODE_PRIVATE);
            boolean understandsFlagging = sharedPref.getBoolean("understands_flagging", false);
            if (!understandsFlagging) {
                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.flag_translation_title))
                        .setMessage(getString(R.string.flag_translation_message))
                        .setPositiveButton(getString(R.string.message_got_it), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Once confirmed, later taps skip the dialog and send the flag
                                // request.
                                sharedPref.edit().putBoolean("understands_flagging", true).commit();
                            }
                        })
                        .setNegativeButton(getString(R.string.message_close), null)
                        .show();
            } else {
                ListView phraseListView = (ListView) findViewById(R.id.phrase_list);
                final TranslationListViewAdapter adapter = (TranslationListViewAdapter) phraseListView.getAdapter();
                int position = phraseListView.getPositionForView(view);
                final Translation t = adapter.getTranslation(position);
                final boolean flagged = t.isFlagged();

                final ImageButton flag = (ImageButton) view.findViewById(R.id.flag);
                ResponseCallback flagCallback = new ResponseCallback() {
                    @Override
                    public void success(Response response) {
                        // Only a 204 flips the flag; any other status leaves it as it was and
                        // shows an error toast.
                        if (response.getStatus() == 204) {
                            flag.setSelected(!flagged);
                            t.setFlagged(!flagged);
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast toast = Toast.makeText(App.getContext(), getString(R.string
                                    .favorite_translation_error), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast
                                .LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        error.printStackTrace();
                    }
                };

                if (!flagged) {
                    phrasemates.flagTranslation(t.getId(), flagCallback);
                } else {
                    phrasemates.unflagTranslation(t.getId(), flagCallback);
                }
            }
        }
    }

    public void shareTranslation(View view) {
        ListView phraseListView = (ListView) findViewById(R.id.phrase_list);
        final TranslationListViewAdapter adapter = (TranslationListViewAdapter) phraseListView.getAdapter();
        int position = phraseListView.getPositionForView(view);
        // The row's translation is found from the tapped view's list position, in the same way as
        // for favoriting and flagging.
        final Translation t = adapter.getTranslation(position);

        Intent intent = Utilities.getShareTranslationIntentEmail(t);
        // Opens a chooser for the share intent that Utilities builds from the translation.
        startActivity(Intent.createChooser(intent, getString(R.string.share_translation)));
    }

    public void clearSearch(View view) {
        EditText editText = (EditText) findViewById(R.id.search_term);
        // Only empties the field; no new search runs until search() is called.
        editText.getText().clear();
    }

    public void filterFavorites(View view) {
        if (Utilities.validateSessionActive(this)) {
            // syncOfflineFavorites only starts an asynchronous request, so the search below does
            // not wait for it to finish.
            if (App.isInternetConnectionAvailable() && App.isSubscriptionActive()) {
                Log.i("Favorites filter", "Internet + subscription active, syncing offline favorites");
                syncOfflineFavorites(false);
            }
            // Flips the favorites filter and reruns the search, so the list matches the new filter
            // state.
            NavFragHelper.getInstance().toggleFavoriteFilter();
            search(findViewById(R.id.nav_fragment));
        }
    }
}
