// Stand-in for Google Play Billing Library 2.2.x (com.android.billingclient.api.BillingClient); not the real library.
// There is no Play Store here: purchases end unpaid (USER_CANCELED) unless tests call setPaidForTests(true).
// SkuDetails prices come from the sku's trailing digits read as US cents ("vip_499" -> "$4.99"), else "$0.00".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static volatile boolean paidForTests = false;
    // purchase tokens handed out and not yet consumed
    private static final Set<String> issuedTokens = Collections.synchronizedSet(new HashSet<>());
    private static int orderSeq = 0;

    /** Test-only: when true, launchBillingFlow completes with a purchase. The app never sets it. */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() accepts a client without it or without a listener; the real
         * 2.x build() throws IllegalArgumentException in either case.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        // Always reports OK on the next main-looper turn and never calls
        // onBillingServiceDisconnected; the real client binds to the Play Store service and can
        // fail to connect.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected");
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Always an empty OK result, even before startConnection; the real client returns the
        // items the user owns.
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>());
    }

    /**
     * No isReady check, unlike the real client, which answers SERVICE_DISCONNECTED when not
     * connected.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            list.add(new SkuDetails(sku, params.getSkuType(), trailingCents(sku)));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paidForTests) {
            main.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not completed"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        SkuDetails sku = params.getSkuDetails();
        long time = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        String orderId;
        synchronized (BillingClient.class) {
            orderId = "GPA.0000-" + time + "-" + (++orderSeq);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", context.getPackageName());
            json.put("productId", sku.getSku());
            json.put("purchaseTime", time);
            json.put("purchaseState", 0);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            json.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        issuedTokens.add(token);
        Purchase purchase = new Purchase(json.toString(), orderId, context.getPackageName(), sku.getSku(), time,
                token, new AccountIdentifiers(params.getObfuscatedProfileId()));
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult result = issuedTokens.remove(token)
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> responseListener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // Only checks that the token was issued and not yet consumed; nothing is marked, so
        // Purchase.isAcknowledged still reads false.
        BillingResult result = issuedTokens.contains(params.getPurchaseToken())
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    private static long trailingCents(String sku) {
        int i = sku.length();
        while (i > 0 && Character.isDigit(sku.charAt(i - 1))) {
            i--;
        }
        String digits = sku.substring(i);
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
