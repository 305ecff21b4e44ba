// Stand-in for Google Play Billing Library 2.2.x (ConsumeResponseListener); not the real library.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
