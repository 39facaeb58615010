/*
 * Billing listener that logs the SKU query's response code and then each returned SKU's id, price
 * and description under PremiumFeaturesActivity's tag; the activity is held only for that tag.
 */
package com.belrelix.phrasemates.Activities;

import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

class SkuDetailsLogger implements SkuDetailsResponseListener {
    final PremiumFeaturesActivity activity;

    SkuDetailsLogger(PremiumFeaturesActivity activity_) {
        activity = activity_;
    }

    @Override
    public void onSkuDetailsResponse(SkuDetails.SkuDetailsResult result) {
        Log.i(activity.getTag(), "SKU result with code " + result.getResponseCode());
        // Adds one log line per SKU after the code, whatever that code is.
        for (SkuDetails res : result.getSkuDetailsList()) {
            Log.i(activity.getTag(), "SKU details: " + res.getSku() + " || price: " + res.getPrice() + " || description: " + res.getDescription());
        }
    }
}
