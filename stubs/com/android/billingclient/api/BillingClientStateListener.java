// Stand-in for Google Play Billing Library 2.2.x (BillingClientStateListener); not the real library.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
