// Stand-in for Google Play Billing's BillingClient: no store is reached, so it answers unpaid.
// Only a test's own call to recordPurchase gives it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The response code of every call that would need the store. */
    public static final int BILLING_UNAVAILABLE = 3;

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    private final List<Purchase> purchases = new ArrayList<>();

    public BillingClient(Context context) {
    }

    /** Starts no purchase: nothing is bought here. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BILLING_UNAVAILABLE;
    }

    public List<Purchase> queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase p : purchases) {
            if (p.getSkuType().equals(skuType)) {
                found.add(p);
            }
        }
        return found;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener listener) {
        listener.onSkuDetailsResponse(new SkuDetails.SkuDetailsResult(BILLING_UNAVAILABLE,
                Collections.<SkuDetails>emptyList()));
    }

    /** For tests only: records a purchase as if the store had made it. */
    public void recordPurchase(Purchase purchase) {
        purchases.add(purchase);
    }
}
