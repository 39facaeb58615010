/*
 * One shared object binds to the search bar views (term field, language spinners, favorite filter,
 * search button, progress bar) of whichever activity last called updateDataForActivity, and reads
 * or changes them for that activity. Spinner positions index into the language values resource
 * array. A touch on a spinner followed by picking a differing pair, or Enter in the term field,
 * clicks the bound search button. Most methods dereference the bound views, so
 * updateDataForActivity must run first for each activity.
 */
package com.belrelix.phrasemates.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrelix.phrasemates.App;
import com.belrelix.phrasemates.R;
import com.belrelix.phrasemates.SessionManager;

import java.util.Arrays;

public class NavFragHelper {

    /* Link to objects in associated activity based on nav frag layout */
    public EditText searchTerm;
    public Spinner srcSpinner;
    public Spinner dstSpinner;
    public ImageButton favoriteFilter;
    public ImageButton searchButton;
    public ProgressBar progressBar;

    /* Language values indexed by spinner position */
    String[] languages = App.getContext().getResources().getStringArray(R.array.language_values_for_search);

    /* Track language changes made by the user touching the spinners */
    private boolean userChangedLanguages;
    /**
     * Setting a selection in code also fires onItemSelected; this flag, set only by a touch, keeps
     * those calls from starting a search. Returning false lets the spinner handle the touch as
     * usual.
     */
    View.OnTouchListener languageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userChangedLanguages = true;
            return false;
        }
    };

    AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The flag is cleared only when a search starts, so a pick that leaves both sides
            // equal keeps it set for the next pick.
            if (userChangedLanguages && !isSameLanguageSelected()) {
                Log.i("NAV", "Item selected - src=" + getSrcLanguage() + ", dst=" + getDstLanguage());
                userChangedLanguages = false;
                searchButton.performClick();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /* Activity associated */
    public Activity associatedActivity;

    /* Singleton instance */
    private static NavFragHelper instance = new NavFragHelper();

    /**
     * The single instance is created when the class loads, so the language array is read from
     * App's context at that moment.
     */
    private NavFragHelper() {}

    public static NavFragHelper getInstance() {
        return instance;
    }


    /**
     * Rebinds each view reference and listener to act's layout and returns this helper so callers
     * can chain reads.
     */
    public NavFragHelper updateDataForActivity(Activity act) {

        /* Get links to the views of the calling activity's nav fragment */
        this.associatedActivity = act;
        this.searchTerm = (EditText) associatedActivity.findViewById(R.id.search_term);
        this.srcSpinner = (Spinner) associatedActivity.findViewById(R.id.source_language);
        this.dstSpinner = (Spinner) associatedActivity.findViewById(R.id.destination_language);
        this.favoriteFilter = (ImageButton) associatedActivity.findViewById(R.id.filter_favorites);
        this.searchButton = (ImageButton) associatedActivity.findViewById(R.id.search);
        this.progressBar = (ProgressBar) associatedActivity.findViewById(R.id.searchProgress);

        /* Ensure the favorite filter is off when not logged in */
        if (!(SessionManager.getInstance().sessionActive()) && (this.favoriteFilter != null) ) {
            // At bind time a signed-out user gets the filter switched off, so apiMateSearch will
            // not ask for favorites then.
            this.favoriteFilter.setSelected(false);
        }

        /* Language spinner listeners */
        Log.i("NAV", "Setting listeners on source and destination");
        srcSpinner.setOnTouchListener(languageTouchListener);
        srcSpinner.setOnItemSelectedListener(languageSelectedListener);
        dstSpinner.setOnTouchListener(languageTouchListener);
        dstSpinner.setOnItemSelectedListener(languageSelectedListener);

        /* Handle "enter" for in the search field */
        searchTerm.setImeActionLabel(associatedActivity.getString(R.string.message_search), KeyEvent.KEYCODE_ENTER);

        searchTerm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false keeps the editor's default handling.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i("ENTER", "Enter pressed");
                    // Hides the keyboard before the search starts.
                    closeKeyboard();
                    searchButton.performClick();
                }

                return false;
            }
        });

        return this;
    }

    /**
     * True when either current spinner value differs from the one given; the comparison is exact,
     * so case counts.
     */
    public boolean languageChanged(String oldSrcLanguage, String oldDstLanguage) {
        Log.i("LANGS-RESUME-PHRASES", oldSrcLanguage + "==" + this.getSrcLanguage() + "||" + oldDstLanguage + "==" + this.getDstLanguage());
        return !this.getSrcLanguage().equals(oldSrcLanguage) || !this.getDstLanguage().equals(oldDstLanguage);
    }

    public String getSearchTerm() {
        return this.searchTerm.getText().toString();
    }

    public String getSrcLanguage() {
        return languages[this.srcSpinner.getSelectedItemPosition()];
    }

    public String getDstLanguage() {
        return languages[this.dstSpinner.getSelectedItemPosition()];
    }

    /**
     * An empty value on either side never counts as the same pair; otherwise the two match
     * ignoring case.
     */
    public boolean isSameLanguageSelected() {
        if ( !getSrcLanguage().equals("") && !getDstLanguage().equals("") ) {
            return getSrcLanguage().equalsIgnoreCase(getDstLanguage());
        } else {
            return false;
        }
    }

    public void showSameLanguageSelectedDialog() {
        // Checks again, so the dialog shows only when the pair really is the same.
        if (isSameLanguageSelected()) {
            new AlertDialog.Builder(associatedActivity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(associatedActivity.getString(R.string.navigation_same_languages_title))
                    .setMessage(associatedActivity.getString(R.string.navigation_same_languages_message))
                    .setNeutralButton(associatedActivity.getString(R.string.message_okay), null)
                    .show();
        }
    }

    public int selectorIndexOfLanguage(String lang) {
        // Position of lang in the language values, or -1 when it is absent.
        return Arrays.asList(languages).indexOf(lang);
    }

    public boolean isFavoriteFilterOn() {
        // Gives false when the bound layout has no filter button.
        if (this.favoriteFilter != null) {
            return this.favoriteFilter.isSelected();
        }
        return false;
    }

    public void toggleFavoriteFilter(boolean select) {
        this.favoriteFilter.setSelected(select);
        // Both toggles recolor after changing the selection, so the tint always matches the state.
        setFavoriteFilterColor();
    }

    public void toggleFavoriteFilter() {
        this.favoriteFilter.setSelected(!this.favoriteFilter.isSelected());
        setFavoriteFilterColor();
    }

    private void setFavoriteFilterColor() {
        int inactive_icon = App.getContext().getResources().getColor(R.color.icon_inactive);
        int favorite_icon = App.getContext().getResources().getColor(R.color.favorite_on);

        if (this.favoriteFilter.isSelected()) {
            this.favoriteFilter.setColorFilter(favorite_icon, PorterDuff.Mode.MULTIPLY);
        }
        else {
            this.favoriteFilter.setColorFilter(inactive_icon, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Swaps the search button for the progress bar while a request runs, and back again when it
     * ends.
     */
    public void toggleSearchInProgress(boolean searchInProgress) {
        if (searchInProgress) {
            this.searchButton.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.VISIBLE);
        }
        else {
            this.searchButton.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so it needs the field to be bound.
        imm.hideSoftInputFromWindow(this.searchTerm.getWindowToken(),0);
    }

}
