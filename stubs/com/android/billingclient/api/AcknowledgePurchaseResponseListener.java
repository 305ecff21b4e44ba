// Stand-in for Google Play Billing Library 2.2.x (AcknowledgePurchaseResponseListener); not the real library.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
