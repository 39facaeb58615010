package com.belrelix.phrasemates.Activities.Onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.phrasemates.R;

/**
 * Holds fragments in a view pager for the purpose of showing "what's new" in the current app version
 *
 * Based on OnboardActivity
 */

public class WhatsNewActivity extends AppCompatActivity {
    WhatsNewPager whatsNewPager;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whats_new);

        // Instantiate an adapter and a viewpager
        whatsNewPager = new WhatsNewPager(
                getSupportFragmentManager()
        );
        viewPager = (ViewPager) findViewById(R.id.whats_new_pager);

        // Set the view pager to use the instantiated adapter
        viewPager.setAdapter(whatsNewPager);
        // Show the custom action bar layout
        showCustomActionBar();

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

    private void showCustomActionBar() {
        // Get reference to the custom action bar layout
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout attributes on the inflated root are not applied.
        View v = inflater.inflate(R.layout.action_bar_add_edit_item, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setText(getString(R.string.header_whats_new));

        // Get reference to the action bar
        ActionBar actionBar = getSupportActionBar();

        // Set the custom action bar view to what we inflated in this method
        actionBar.setCustomView(v);

        // DISPLAY_SHOW_CUSTOM shows only the custom view instead of the regular title/menu/etc.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Closes the screen and saves nothing.
     */
    public void save(View v) {
        // Close this screen
        finish();
    }

    /**
     * Adapter for the viewpager displaying the "what's new" pages
     */
    public class WhatsNewPager extends FragmentPagerAdapter {
        private String PAGE_TITLE = getResources().getString(R.string.header_whats_new);
        /**
         * Must match the cases 0 to 2 in WhatsNewFragment. Any other position leaves the layout's
         * default content.
         */
        private int NUM_PAGES = 3;

        public WhatsNewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return WhatsNewFragment.newInstance(position);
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
     * Fragment that holds the specified content for display, be it a photo or info.
     */
    public static class WhatsNewFragment extends Fragment {
        private static final String PAGE_NUMBER = "page_number";

        public static WhatsNewFragment newInstance(int pageNumber) {
            WhatsNewFragment fragment = new WhatsNewFragment();
            Bundle args = new Bundle();
            args.putInt(PAGE_NUMBER, pageNumber);
            // The page number is kept in the arguments so it survives when the system recreates
            // the fragment.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Identify which screen we're currently displaying
            final int page = getArguments().getInt(PAGE_NUMBER);

            View rootView = inflater.inflate(
                    R.layout.fragment_whats_new,
                    container, false
            );

            // Identify elements that will update
            TextView title =
                    (TextView) rootView.findViewById(R.id.whats_new_title);
            ImageView image =
                    (ImageView) rootView.findViewById(R.id.whats_new_image);
            TextView description =
                    (TextView) rootView.findViewById(R.id.whats_new_description);

            // All three drawables are loaded for every page, though each page shows only one.
            Drawable whats_new_a = getResources().getDrawable(R.drawable.whats_new_a_cropped);
            Drawable whats_new_b = getResources().getDrawable(R.drawable.whats_new_b_cropped);
            Drawable whats_new_c = getResources().getDrawable(R.drawable.whats_new_c_cropped);

            // Set the content we want to show on the respective page
            switch (page) {
                case 0:
                    title.setText(getString(R.string.whats_new_title_a));
                    image.setImageDrawable(whats_new_a);
                    description.setText(getString(R.string.whats_new_description_a));
                    break;
                case 1:
                    title.setText(getString(R.string.whats_new_title_b));
                    image.setImageDrawable(whats_new_b);
                    description.setText(getString(R.string.whats_new_description_b));
                    break;
                case 2:
                    title.setText(getString(R.string.whats_new_title_c));
                    image.setImageDrawable(whats_new_c);
                    description.setText(getString(R.string.whats_new_description_c));
            }

            return rootView;
        }
    }
}
