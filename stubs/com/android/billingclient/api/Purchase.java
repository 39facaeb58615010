// Stand-in for Google Play Billing's Purchase.
package com.android.billingclient.api;

/**
 * Built from plain fields, unlike the library's Purchase, which parses the store's JSON.
 */
public class Purchase {

    private final String sku;
    private final String skuType;
    private final long purchaseTime;

    public Purchase(String sku, String skuType, long purchaseTime) {
        this.sku = sku;
        this.skuType = skuType;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return purchaseTime;
    }
}
