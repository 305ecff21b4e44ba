// Stand-in for Google Play Billing Library 2.2.x (SkuDetails); not the real library.
// Price = the sku's trailing digits read as US cents, "$0.00" when it has none.
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long cents;

    SkuDetails(String sku, String type, long cents) {
        this.sku = sku;
        this.type = type;
        this.cents = cents;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
    }

    public String getPriceCurrencyCode() {
        return "USD";
    }

    public String getDescription() {
        return sku;
    }
}
