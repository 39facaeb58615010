/*
 * Shows a paged list of users (mates) matching the language pair and search term held in the
 * shared NavFragHelper, and lets a signed-in user favorite them or open their Facebook profile. On
 * create and resume it restores the pair and term from shared preferences into the nav views, then
 * calls search when that moved the spinners (or, on resume, when best mates has not run). search
 * resets paging and calls apiMateSearch, which saves the inputs and asks the service for one page;
 * mateSearchCallback fills or extends the list and asks for the next page as the user scrolls.
 * Sessions are kept in step by forwarding lifecycle calls to UiLifecycleHelper and saving
 * SessionManager on pause and state save.
 */
package com.belrelix.phrasemates.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.belrelix.phrasemates.API.Models.User;
import com.belrelix.phrasemates.API.PhraseMatesService;
import com.belrelix.phrasemates.API.PhraseMatesServiceUtilities;
import com.belrelix.phrasemates.Activities.ListView.MateListViewAdapter;
import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.FacebookUtilities;
import com.belrelix.phrasemates.Premium.AdManager;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.List;

import retrofit.Callback;
import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MatesActivity extends AppCompatActivity {

    /**
     * Static, so it outlives any one instance of the activity; onCreate and onResume reset it from
     * the saved preferences, true whenever either saved language is non-empty. While false, the
     * next apiMateSearch fetches best mates instead of running a search.
     */
    private static boolean bestMatesRun;
    /**
     * Receives the Facebook session callbacks; the lifecycle overrides below each forward their
     * call to it.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Page size the service is taken to return; only a page holding exactly this many results lets
     * the next page load.
     */
    private final int RESULTS_PER_PAGE = 25;
    /**
     * Page that the next apiMateSearch requests: 0 marks the best-mates request, and 1 and up are
     * search pages.
     */
    private int page = 1;
    /**
     * List position that triggers loading the next page when the last visible one reaches it. It
     * starts at 20 and grows by one page per load: 20, 45, 70.
     */
    private int loadMoreAtIndex = 20;
    /**
     * Size of the last page received, so a short page (say 12 of 25) stops any further loading.
     */
    private int lastNumSearchResults = 0;

    final PhraseMatesService phrasemates = PhraseMatesServiceUtilities.getDefaultPhraseMatesService();

    /* Setup Facebook callback */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Shared by every request apiMateSearch makes, so best mates, favorite-filtered and plain
     * searches all land here, for a first page or a later one.
     */
    final Callback<List<User>> mateSearchCallback = new Callback<List<User>>() {
        @Override
        public void success(List<User> mates, Response response) {
            // Recorded first so the scroll listener below can tell whether a full page came back.
            lastNumSearchResults = mates.size();
            /* Turn off progress bar... */
            NavFragHelper.getInstance().toggleSearchInProgress(false);
            final ListView mateListView = (ListView) findViewById(R.id.mate_list);


            // Set again on each result; it reads the fields at scroll time, so it sees the current
            // paging state rather than the values from when it was set.
            mateListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollSate) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    Log.i("PAGE", "last position: " + view.getLastVisiblePosition() + " || page=" + page + " || loadmoreatindex=" + loadMoreAtIndex + " || lastnumresulsts=" + lastNumSearchResults);
                    // Fires once per threshold, also when a fling passes it. Page 1 fills positions
                    // 0-24, reaching position 20 loads page 2, and the threshold moves to 45. Best
                    // mates come whole as page 0, so no page follows them.
                    if (view.getLastVisiblePosition() >= loadMoreAtIndex && lastNumSearchResults == RESULTS_PER_PAGE && page > 0) {
                        // Advancing both before the request starts keeps later onScroll calls from
                        // asking for the same page again while it loads.
                        page +=1;
                        loadMoreAtIndex += lastNumSearchResults;
                        Log.i("PAGE", String.valueOf(page));
                        apiMateSearch();
                    }
                }
            });

            // The adapter exists from the first result on; search clears it rather than dropping
            // it, so a new search appends into an emptied list.
            MateListViewAdapter adapter = (MateListViewAdapter) mateListView.getAdapter();
            if (adapter == null) {
                adapter = new MateListViewAdapter(MatesActivity.this, mates);
                mateListView.setAdapter(adapter);
            }
            else {
                adapter.addAll(mates);
            }



            // Shown only when the list is empty, not for an empty later page.
            if (adapter.isEmpty()) {
                // The positive button opens the phrases screen; the negative one only closes the
                // dialog.
                new AlertDialog.Builder(MatesActivity.this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.no_results_mates_title))
                        .setMessage(getString(R.string.no_results_mates_message))
                        .setPositiveButton(getString(R.string.header_phrases), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Context appContext = App.getContext();
                                Intent intent = new Intent(appContext,HomeActivity.class);
                                // Needed because the activity is started from the application
                                // context, not from this activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            }

                        })
                        .setNegativeButton(getString(R.string.message_close), null)
                        .show();
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // On a network error the list keeps what it already had and the toast is the only sign
            // to the user.
            Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            retrofitError.printStackTrace();
            // Brings the search button back so the user can try again.
            NavFragHelper.getInstance().toggleSearchInProgress(false);
        }
    };

    /**
     * Any Facebook session change only rebuilds the menu, so the sign-in and sign-out items follow
     * the session.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        invalidateOptionsMenu();
    }

    /*
     *  ACTIVITY LIFECYCLE AND OVERRIDES
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CREATE",  "In onCreate");

        // Loads the saved app session before the menu and the nav views read sessionActive.
        SessionManager.getInstance().createSessionFromPersist();

        /* Facebook */
        Session session = Session.getActiveSession();
        // Order of preference: the already active Facebook session, then one restored from the
        // saved state, else a new one; whichever is found becomes the active session.
        if (session == null) {
            if (savedInstanceState != null)
                session = Session.restoreSession(this, null, callback, savedInstanceState);
            if (session == null)
                session = new Session(this);
            Session.setActiveSession(session);
        }
        // Created after the active session is set, then handed each lifecycle call that follows.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mates);

        /* Phrase Mates logo on header of action bar */
        getSupportActionBar().setLogo(R.drawable.action_bar_logo);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

        /* Nav fragment init with language spinners and search field */

        NavFragHelper navFrag = NavFragHelper.getInstance().updateDataForActivity(this);
        // The same preferences apiMateSearch writes, so the last search is restored here.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
        String srcLang = sharedPref.getString("src_lang", "");
        String dstLang = sharedPref.getString("dst_lang", "");
        String searchTerm = sharedPref.getString("mates_search_term", "");

        // Captured before the spinners are set from the preferences, so languageChanged below
        // reports whether restoring them moved the selection.
        String oldSrcLang = navFrag.getSrcLanguage();
        String oldDstLang = navFrag.getDstLanguage();

        // selectorIndexOfLanguage gives -1 when the saved value is not among the language values.
        navFrag.srcSpinner.setSelection(navFrag.selectorIndexOfLanguage(srcLang));
        navFrag.dstSpinner.setSelection(navFrag.selectorIndexOfLanguage(dstLang));
        navFrag.searchTerm.setText(searchTerm);
        /* If on create we are loading a pair preference, best mates has ran already */
        bestMatesRun = !srcLang.equals("") || !dstLang.equals("");

        // Unlike onResume, onCreate does not search just because best mates has not run; onResume,
        // which always follows onCreate, covers that case.
        if (navFrag.languageChanged(oldSrcLang, oldDstLang)) {
            Log.i("Mates", "onCreate nav languages changed");
            search(findViewById(R.id.nav_fragment));
        }

        /* Admob ad */
        AdManager.loadAd(findViewById(R.id.admob_ad));
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();

        Log.i("RESUME", "in onResume");

        /* Load session in to a global static singleton */
        SessionManager.getInstance().createSessionFromPersist();

        // Rebuilds the menu in case the session changed while another screen was in front.
        invalidateOptionsMenu();

        /* search init with EditText */
        NavFragHelper navFrag = NavFragHelper.getInstance().updateDataForActivity(this);
        // Repeats the onCreate restore so values another screen saved to the shared preferences
        // show up here.
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);

        String srcLang = sharedPref.getString("src_lang", "");
        String dstLang = sharedPref.getString("dst_lang", "");
        String searchTerm = sharedPref.getString("mates_search_term", "");

        String oldSrcLang = navFrag.getSrcLanguage();
        String oldDstLang = navFrag.getDstLanguage();

        navFrag.srcSpinner.setSelection(navFrag.selectorIndexOfLanguage(srcLang));
        navFrag.dstSpinner.setSelection(navFrag.selectorIndexOfLanguage(dstLang));
        navFrag.searchTerm.setText(searchTerm);
        /* If we are loading a pair preference, best mates has ran already */
        bestMatesRun = !srcLang.equals("") || !dstLang.equals("");

        /* Admob ad */
        AdManager.loadAd(findViewById(R.id.admob_ad));

        /* Search again if the languages changed or best mates has not run yet */
        if (navFrag.languageChanged(oldSrcLang, oldDstLang) || !bestMatesRun) {
            Log.i("Mates", "onResume nav languages changed or best mates not run yet");
            // With both saved languages empty, bestMatesRun is false at this point, so this search
            // fetches best mates.
            search(findViewById(R.id.nav_fragment));
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Facebook helper as well.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
        // Saves the app session each time the screen leaves the foreground.
        SessionManager.getInstance().saveSession();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /* Save session on instance change */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
        SessionManager.getInstance().saveSession();
    }

    /* Handle the ActionBar drawer after creating */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflated again on each invalidateOptionsMenu call, so item visibility tracks the current
        // session.
        getMenuInflater().inflate(R.menu.menu_mates, menu);

        /* Handling sign in sign out buttons if logged in */
        boolean authenticated = SessionManager.getInstance().sessionActive();
        MenuItem signInItem = menu.findItem(R.id.action_sign_in);
        MenuItem signOutItem = menu.findItem(R.id.action_sign_out);
        MenuItem profileItem = menu.findItem(R.id.action_profile);
        if (authenticated) {
            Log.i("LOGGED_IN", "Logged in...");
            signInItem.setVisible(false);
            signOutItem.setVisible(true);
            profileItem.setVisible(true);
        } else {
            Log.i("LOGGED_IN", "Logged out...");
            signInItem.setVisible(true);
            signOutItem.setVisible(false);
            profileItem.setVisible(false);
        }

        return true;
    }

    @Override
    /* Handle the ActionBar drawer post call to onCreateOptionsMenu*/
    public boolean onOptionsItemSelected(MenuItem item) {

        /* Handle navigation, essentially launching new activites in this case */
        Intent intent = null;
        // Items that open a screen set intent; sign out and unmatched items leave it null so
        // nothing is started.
        switch (item.getItemId()) {

            case R.id.action_request_translation:
                // Requesting a translation needs a session; without one the login dialog shows and
                // no screen opens.
                if (SessionManager.getInstance().sessionActive()) {
                    intent = new Intent(this, RequestTranslationActivity.class);
                } else {
                    new LoginDialog(this).createDialog();
                    return super.onOptionsItemSelected(item);
                }
                break;
            case R.id.action_profile:
                intent = new Intent(this, ProfileActivity.class);
                break;
            case R.id.action_sign_in:
                intent = new Intent(this, LoginActivity.class);
                break;
            case R.id.action_translation_requests:
                intent = new Intent(this, TranslationRequestsActivity.class);
                break;
            case R.id.action_premium_features:
                intent = new Intent(this, PremiumFeaturesActivity.class);
                break;
            case R.id.action_phrases:
                intent = new Intent(this, HomeActivity.class);
            break;
            case R.id.action_about:
                intent = new Intent(this, AboutActivity.class);
                break;
            case R.id.action_sign_out:
                intent = null;
                // Ends the app session, then rebuilds the menu so sign in shows again.
                SessionManager.getInstance().destroySession();
                invalidateOptionsMenu();
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    /* Button Handlers
   *  ===============
   *  - get the languages and search terms and pass to api request
   *  - getUsers in background
   *  - favorite user in background -- requires user to be logged in, only followed in logged in state
   *  - filter favorites -- requires user to be logged in
   */

    /* Search handler among other things from nav fragment */
    public void search(View view) {

        /* If the same language is selected delineate by dialog that this is the case */
        NavFragHelper navFragHelper = NavFragHelper.getInstance();
        // With the same language on both sides no request is made and the paging state is left as
        // it was.
        if (navFragHelper.isSameLanguageSelected()) {
            navFragHelper.showSameLanguageSelectedDialog();
        } else {
            /* If there is a search in progress, clear it before searching */
            ListView mateListView = (ListView) findViewById(R.id.mate_list);
            MateListViewAdapter adapter = (MateListViewAdapter) mateListView.getAdapter();
            // Paging goes back to page 1 with the first threshold of 20 only when a list already
            // exists.
            if (adapter != null) {
                adapter.clear();
                page = 1;
                lastNumSearchResults=0;
                loadMoreAtIndex=20;
            }

            apiMateSearch();
        }
    }

    /* Actual api work of search handler wrapping in nav helper */
    public void apiMateSearch() {

        /* general init */
        NavFragHelper navFragHelper = NavFragHelper.getInstance();
        // Read from the nav views at call time, so a page loaded by scrolling uses whatever the
        // fields show at that moment.
        String searchTerm = navFragHelper.getSearchTerm();
        String srcLangValue = navFragHelper.getSrcLanguage();
        String dstLangValue = navFragHelper.getDstLanguage();
        boolean favoriteFilterOn = navFragHelper.isFavoriteFilterOn();

        /* Sharedpreferences work to save languages and search term for persistence */
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sharedPref.edit();
        // Saved before the request so onCreate and onResume can restore them later; commit writes
        // synchronously.
        spEditor.putString("src_lang", srcLangValue).putString("dst_lang", dstLangValue).putString("mates_search_term", searchTerm);
        spEditor.commit();

        /* Start search on background thread
         *
         *  (a) Best Mates option called once
         *  (b) matesearch encompasses (a) matesearch with user filtered favorites
         */
        NavFragHelper.getInstance().toggleSearchInProgress(true);

        // Best mates is fetched with no languages or term; page 0 then keeps the scroll listener
        // from asking for more.
        if (!bestMatesRun) {
            System.out.println("Best mates not run yet... running");
            /* Best mates option for mates */
            bestMatesRun = true;
            page = 0;
            phrasemates.getUsers(null, null, null, 0, mateSearchCallback);
        } else if (favoriteFilterOn) {
            /* Favorite filtered mate search*/
            phrasemates.getFavoriteUsers(srcLangValue, dstLangValue, searchTerm, page, mateSearchCallback);
        } else {
            /* Basic search based on options */
            phrasemates.getUsers(srcLangValue, dstLangValue, searchTerm, page, mateSearchCallback);
        }

    }

    /* Handle the favorite button action */
    public void favoriteMate(View view) {
        final ListView mateListView = (ListView) findViewById(R.id.mate_list);
        final MateListViewAdapter adapter = (MateListViewAdapter) mateListView.getAdapter();
        // Maps the tapped favorite button back to its row, so that row's mate is the one toggled.
        final int position = mateListView.getPositionForView(view);
        final User mate = adapter.getMate(position);
        // Read before the request; on success the button and the model both flip to the opposite
        // of this value.
        final boolean favorited = mate.getFavorited();
        final ImageButton favorite = (ImageButton) view.findViewById(R.id.favorite);

        // A signed-out user only gets the login dialog and nothing is sent.
        if (!SessionManager.getInstance().sessionActive()) {
            new LoginDialog(this).createDialog();
        } else {
           /*  Success and failure callbacks are shared by favoriting and unfavoriting the mate */

            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void success(Response response) {
                    // Only 204 counts as done; any other success status leaves the button and the
                    // model unchanged and shows an error.
                    if (response.getStatus() == 204) {
                        favorite.setSelected(!favorited);
                        mate.setFavorited(!favorited);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(App.getContext(), getString(R.string.favorite_translation_error), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_network), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    retrofitError.printStackTrace();
                }
            };

            if (!favorited) {
                phrasemates.favoriteUser(mate.getId(), callback);
            } else {
                phrasemates.unfavoriteUser(mate.getId(), callback);
            }
        }
    }

    /**
     * Only empties the search field; the list and the saved term stay until the next search.
     */
    public void clearSearch(View view) {
        EditText searchTerm = (EditText) findViewById(R.id.search_term);
        searchTerm.getText().clear();
    }

    /* Handle the favorite filter button action */
    public void filterFavorites(View view) {

        if (!SessionManager.getInstance().sessionActive()) {
            new LoginDialog(this).createDialog();
        } else {
            ImageButton favoriteFilter = (ImageButton) view.findViewById(R.id.filter_favorites);
            // Toggled before the search below so the new selection decides which request
            // apiMateSearch sends.
            favoriteFilter.setSelected(!favoriteFilter.isSelected());
            int inactive_icon = App.getContext().getResources().getColor(R.color.icon_inactive);
            int favorite_icon = App.getContext().getResources().getColor(R.color.favorite_on);

            // Tint follows the selection with the same two colors NavFragHelper uses for the
            // filter.
            if (favoriteFilter.isSelected()) {
                favoriteFilter.setColorFilter(favorite_icon, PorterDuff.Mode.MULTIPLY);
            }
            else {
                favoriteFilter.setColorFilter(inactive_icon, PorterDuff.Mode.MULTIPLY);
            }
            /* Perform the search */
            search(findViewById(R.id.nav_fragment));
        }
    }

    /* Open mate's facebook profile */
    public void openMateSocialProfile(View view) {

        final ListView mateListView = (ListView) findViewById(R.id.mate_list);
        final MateListViewAdapter adapter = (MateListViewAdapter) mateListView.getAdapter();
        final int position = mateListView.getPositionForView(view);
        final User mate = adapter.getMate(position);

        if (!SessionManager.getInstance().sessionActive()) {
            new LoginDialog(this).createDialog();
        } else {
            // Asks the Graph API for the mate's Facebook user by id over the active Facebook
            // session; the callback runs when the request completes.
            Request request = new Request(Session.getActiveSession(), String.valueOf(mate.getFacebookId()), null, HttpMethod.GET, new Request.Callback() {
                @Override
                public void onCompleted(com.facebook.Response response) {

                    FacebookRequestError error = response.getError();
                    // After this toast the graph object check below still runs.
                    if (error != null) {
                        Toast toast = Toast.makeText(App.getContext(), error.getErrorMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                    final GraphUser graphUser = response.getGraphObjectAs(GraphUser.class);
                    if (graphUser == null) {
                        Toast toast = Toast.makeText(App.getContext(), getString(R.string.error_graph_user_null), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    } else {
                        // The profile intent is built from the Graph link together with the mate's
                        // Facebook id.
                        Intent intent = FacebookUtilities.getFacebookProfileIntent(graphUser.getLink(), mate.getFacebookId());
                        startActivity(intent);
                    }
                }
            });
            request.executeAsync();
        }
    }

}
