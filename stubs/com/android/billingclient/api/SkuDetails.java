// Stand-in for Google Play Billing's SkuDetails; the stand-in client never has any.
package com.android.billingclient.api;

import java.util.List;

/**
 * Nothing sets its fields, so its getters give null, unlike the library's values from the store.
 */
public class SkuDetails {

    private String sku;
    private String price;
    private String description;

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }

    public static class SkuDetailsResult {
        private final int responseCode;
        private final List<SkuDetails> skuDetailsList;

        public SkuDetailsResult(int responseCode, List<SkuDetails> skuDetailsList) {
            this.responseCode = responseCode;
            this.skuDetailsList = skuDetailsList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<SkuDetails> getSkuDetailsList() {
            return skuDetailsList;
        }
    }
}
