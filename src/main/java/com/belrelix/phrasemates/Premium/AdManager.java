/*
 * Shows a banner ad when App reports no active subscription and hides the view entirely otherwise.
 * getTag shares this class's log tag with the delayed ad loader in this package.
 */
package com.belrelix.phrasemates.Premium;

import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belrelix.phrasemates.App;

public class AdManager
{
    private static final String TAG = AdManager.class.getName();

    // Log tag shared with the ad loading thread
    static String getTag()
    {
        return TAG;
    }

    // Public function to lazy-load ads
    public static void loadAd(View v)
    {
        // The caller must pass an AdView; any other view throws ClassCastException here.
        AdView mAdView = (AdView) v;

        if (!App.isSubscriptionActive()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.setVisibility(View.VISIBLE);
                mAdView.loadAd(adRequest);
        }
        else
        {
            mAdView.setVisibility(View.GONE);
        }
    }

}
