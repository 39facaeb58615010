/*
 * Holds the store product identifier for the yearly subscription.
 */
package com.belrelix.phrasemates.Premium;

public class Products
{
    // Subscriptions
    public static final String SKU_YEARLY_SUBSCRIPTION = "com.belrelix.phrasemates.subscription.one_year.2_99";
}
