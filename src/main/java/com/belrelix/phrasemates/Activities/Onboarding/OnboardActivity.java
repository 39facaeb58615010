/*
 * Runs a two-page onboarding flow in which the user picks a learning language and a native
 * language, then saves both and opens the login screen. The pager creates one OnboardFragment per
 * page, and each fragment's spinner writes its choice into a static field of the activity. The
 * next handler reads those fields. On the first page it only advances the pager, and on the last
 * page it stores both languages in SharedPreferences, starts LoginActivity and finishes.
 */
package com.belrelix.phrasemates.Activities.Onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrelix.phrasemates.Activities.LoginActivity;
import com.belrelix.phrasemates.R;

/**
 * Holds fragments in a view pager for the purpose of onboarding (choosing the learning and native
 * languages on intro)
 */
public class OnboardActivity extends AppCompatActivity {
    /**
     * Static so the static nested OnboardFragment can write it and next() can read it. It holds an
     * entry of language_values, stays null until page 1's spinner reports a selection, and keeps
     * its value across activity instances in the same process.
     */
    private static String nativeLanguage;
    /**
     * Filled by page 0's spinner, under the same rules as nativeLanguage.
     */
    private static String learningLanguage;
    OnboardPager onboardPager;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);

        // Instantiate an adapter and a viewpager
        onboardPager = new OnboardPager(
                   getSupportFragmentManager()
        );
        viewPager = (ViewPager) findViewById(R.id.onboard_pager);

        // Set the view pager to use the instantiated adapter
        viewPager.setAdapter(onboardPager);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Advances from page 0 to page 1, and on page 1 saves the choices and leaves. Any other page
     * index falls through the switch and does nothing, which cannot happen while getCount returns
     * 2.
     */
    public void next(View v) {
        Log.i("ONBOARD", "Page: " + viewPager.getCurrentItem() + " || learning: " + learningLanguage + " || native: " + nativeLanguage);
        switch (viewPager.getCurrentItem()) {
            case 0:
                // Switch to next page
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                break;

            // Writes whatever the static fields hold, so a language whose page never reported a
            // selection is stored as null. The native language goes under src_lang and the
            // learning language under dst_lang, so the choice made on page 0 ends up in dst_lang.
            case 1:
                // Save information and show the LoginActivity
                SharedPreferences sharedPreferences = getSharedPreferences(
                        getString(R.string.preferences_name),
                        MODE_PRIVATE);
                // Save new user's languages to SharedPreferences
                sharedPreferences.edit().putString(
                        "src_lang", nativeLanguage)
                        .putString("dst_lang", learningLanguage)
                        .putBoolean("onboarding_complete", true)
                        .apply();

                Log.i("ONBOARD", "FINISH, starting LoginActivity");

                // Calling finish right after starting LoginActivity takes onboarding off the back
                // stack, so Back does not return to it.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);

                // Close the activity
                this.finish();
                break;
        }
    }

    /**
     * Adapter for the viewpager displaying the onboarding language pages
     */
    public class OnboardPager extends FragmentPagerAdapter {
        /**
         * Read from the outer activity's resources when the pager is built in onCreate, so every
         * page shows this same title.
         */
        private String PAGE_TITLE = getResources().getString(R.string.header_onboarding);
        /**
         * Must match the page cases handled in next() and OnboardFragment. A third page would show
         * a spinner whose choice is never stored, and next() would do nothing on it.
         */
        private int NUM_PAGES = 2;

        public OnboardPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page number travels in the fragment's arguments Bundle rather than a field, so
            // it survives the framework recreating the fragment.
            return OnboardFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return PAGE_TITLE;
        }


    }

    /**
     * Fragment that holds a language selection page.
     */
    public static class OnboardFragment extends Fragment {
        private static final String PAGE_NUMBER = "page_number";

        public static OnboardFragment newInstance(int pageNumber) {
            OnboardFragment fragment = new OnboardFragment();
            Bundle args = new Bundle();
            args.putInt(PAGE_NUMBER, pageNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Log.i("ONBOARD", "Create view, adapters and shit");

            // Identify which screen we're currently displaying
            final int page = getArguments().getInt(PAGE_NUMBER);

            View fragmentView = inflater.inflate(
                    R.layout.fragment_onboard,
                    container, false
            );

            // Identify elements that will update
            TextView languageText =
                    (TextView) fragmentView.findViewById(R.id.language_text);
            final Spinner languageSpinner =
                    (Spinner) fragmentView.findViewById(R.id.language_spinner);

            // The spinner shows the human-readable language_labels, while the stored value comes
            // from the parallel language_values array.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getActivity(),
                    R.array.language_labels,
                    R.layout.onboard_spinner
            );

            languageSpinner.setAdapter(adapter);

            Button button = (Button) fragmentView.findViewById(R.id.next);

            // Indexed by the spinner position in language_labels, so both arrays must list
            // languages in the same order. There must also be at least as many values as labels,
            // or the lookup throws.
            final String[] languages = getResources().getStringArray(R.array.language_values);
            AdapterView.OnItemSelectedListener languageSelectedListener =
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                   long id) {
                            // Find language user selected on the respective page
                            switch (page) {
                                // Page 0 is the learning-language screen (see the texts set
                                // below), so its selection fills learningLanguage, and page 1
                                // fills nativeLanguage.
                                case 0:
                                    learningLanguage =
                                            languages[languageSpinner.getSelectedItemPosition()];
                                    Log.i("ONBOARD", "Learning language: " + learningLanguage);
                                    break;
                                case 1:
                                    nativeLanguage =
                                            languages[languageSpinner.getSelectedItemPosition()];
                                    Log.i("ONBOARD", "Native language: " + nativeLanguage);
                                    break;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Do nothing
                        }
                    };
            languageSpinner.setOnItemSelectedListener(languageSelectedListener);


            // Set the content we want to show on the respective page
            switch (page) {
                case 0: // Learning language screen
                    languageText.setText(getString(R.string.onboarding_learning_language));
                    break;
                case 1: // Native language screen
                    languageText.setText(getString(R.string.onboarding_native_language));
                    break;

            }

            return fragmentView;
        }
    }
}
