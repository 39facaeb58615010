package com.belrelix.phrasemates.Premium;

import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belrelix.phrasemates.App;

/**
 * Waits two seconds, then makes the same show-or-hide decision as AdManager.loadAd.
 */
class AdManagerRunnable implements Runnable
{
    AdView adView;
    final AdManager adManager;

    AdManagerRunnable(AdManager adManager, AdView adView)
    {
        this.adManager = adManager;
            this.adView = adView;
    }
    // Waits briefly, then loads or hides the ad
    @Override
    public void run() {

        try
        {
            // If the thread is interrupted during this sleep, the catch below skips the
            // subscription check, and the view's visibility and ad stay as they were.
            Thread.sleep(2000);
            Log.i(AdManager.getTag(), "Ad thread sleeping for 2s");
            Log.i(AdManager.getTag(), "Debug? false" +
                    " || subscription active? " + App.isSubscriptionActive());
            // The subscription is read after the wait, so a purchase made during those two seconds
            // hides the ad. The view is touched on its UI thread only.
            adView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!App.isSubscriptionActive())
                    {
                        Log.i(AdManager.getTag(), "Release build with no subscription; loading ad");
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.setVisibility(View.VISIBLE);
                        adView.loadAd(adRequest);
                    }
                    else
                    {
                        adView.setVisibility(View.GONE);
                    }
                }
            });
        }
        catch (InterruptedException e)
        {
            Log.i(AdManager.getTag(), "Thread interrupted");
        }
    }
}
